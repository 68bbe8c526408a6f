/*
 * Holds a bitmap together with a file as one value.
 */
package pt.keymaster.fo.media.model

import android.graphics.Bitmap
import java.io.File

data class BitmapAndFile(
    val bitmap: Bitmap,
    val file: File
)
