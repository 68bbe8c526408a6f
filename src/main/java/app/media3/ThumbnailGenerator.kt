/*
 * Turns a bitmap into a thumbnail file through ThumbnailUtils and wraps the outcome in a Result.
 * Any Exception is logged to Crashlytics with the file name and returned as a failure instead of
 * being thrown.
 */
package app.media3

import android.content.Context
import android.graphics.Bitmap
import app.media2.ThumbnailUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

class ThumbnailGenerator(val context: Context) {

    fun generateThumbnail(bitmap: Bitmap, fileName: String): Result<File> {
        return try {
            Result.success(
                ThumbnailUtils.createBitmapThumbnail(context, bitmap, fileName)
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("generateThumbnail fileName: $fileName")
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(e)
        }
    }
}
