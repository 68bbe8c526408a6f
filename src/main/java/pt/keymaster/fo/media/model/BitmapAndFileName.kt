/*
 * Holds a bitmap together with a file name as one value.
 */
package pt.keymaster.fo.media.model

import android.graphics.Bitmap

data class BitmapAndFileName(
    val bitmap: Bitmap,
    val fileName: String
)
