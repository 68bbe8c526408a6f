/*
 * Holds a thumbnail file together with a file name.
 */
package pt.keymaster.fo.media.model

import java.io.File

data class ThumbnailAndFileName(
    val thumbnail: File,
    val fileName: String
)
