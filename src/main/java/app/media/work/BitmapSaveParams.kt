/*
 * Holds the inputs for saving a bitmap, with a callback that receives Int progress updates.
 */
package app.media.work

import android.graphics.Bitmap
import java.io.File

data class BitmapSaveParams(
    val fileName: String,
    val thumbnail: File,
    val bitmap: Bitmap,
    val workId: String,
    val quality: Int,
    val mimetype: String,
    val applyTo: String? = null,
    val onProgress: (Int) -> Unit
) {
    /**
     * Labels the output Params instead of the class name; the bitmap and the lambda print through
     * their own toString.
     */
    override fun toString(): String =
        "Params(fileName=$fileName, thumbnail=$thumbnail, bitmap=$bitmap, workId=$workId, quality=$quality" +
            ", mimetype=$mimetype, applyTo=$applyTo, onProgress=$onProgress)"
}
