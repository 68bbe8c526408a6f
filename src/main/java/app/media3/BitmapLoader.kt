/*
 * Turns a media Uri into a decoded, orientation-corrected bitmap paired with its backing file,
 * wrapped in a Result. It resolves a file path, decodes from that path or the Uri, then rotates
 * the image. A null at any step gives a MediaException failure.
 */
package app.media3

import android.content.Context
import android.net.Uri
import app.media2.BitmapUtils
import app.media2.FilePaths
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import pt.keymaster.fo.media.model.BitmapAndFile
import pt.keymaster.fo.media.model.exceptions.MediaException

class BitmapLoader(
    val context: Context
) {
    fun loadBitmapAndFile(
        uri: Uri
    ): Result<BitmapAndFile> {
        return try {
            val pathFile = FilePaths.resolvePath(context, uri)
            if (pathFile != null) {
                BitmapUtils.decodeBitmapFromFileOrUri(
                    context = context, filePath = pathFile, uri = uri
                )?.run bitmap@{
                    // The File wraps the resolved path and is paired with the rotated bitmap.
                    File(pathFile).run file@{
                        BitmapUtils.rotateImageIfRequired(
                            context = context,
                            img = this@bitmap,
                            path = pathFile,
                            uri = uri
                        )
                            ?.run {
                                Result.success(BitmapAndFile(this, this@file))
                            } ?: Result.failure(MediaException())
                    }
                } ?: Result.failure(MediaException())
            } else {
                Result.failure(MediaException())
            }
        } catch (e: Throwable) {
            // Any thrown error is reported to Crashlytics and returned as the failure instead of
            // propagating.
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        }
    }
}
