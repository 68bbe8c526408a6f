/*
 * Deletes files, directories and content Uris, and reports exceptions to Crashlytics. deleteFile
 * returns a Result, while disposeUri returns nothing.
 */
package app.media3

import android.content.Context
import android.net.Uri
import app.media2.FilePaths
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File

class FileDisposer(
    private val context: Context
) {
    fun deleteFile(file: File): Result<Unit> = try {
        // Success only means that no exception was thrown. The boolean from delete is not part of
        // the Result.
        if (file.isDirectory) file.deleteRecursively() else file.delete()
        Result.success(Unit)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance()
            .log("Dispose file: ${file.name}")
        FirebaseCrashlytics.getInstance()
            .recordException(e)
        Result.failure(e)
    }

    /** deleteFile under the name that EditorViewModel calls. */
    fun dispose(file: File) = deleteFile(file)

    fun disposeUri(uri: Uri) {
        try {
            // If the Uri resolves to a path whose file or directory deletes successfully, the
            // method returns. Otherwise it falls through to the content resolver.
            FilePaths.resolvePath(context, uri)?.let {
                if (File(it).run {
                        return@run if (this.isDirectory) {
                            this.deleteRecursively()
                        } else {
                            this.delete()
                        }
                    }) {
                    return
                }
            }
            context.contentResolver.delete(uri, null, null)
            Result.success(Unit)
        } catch (e: Exception) {
            // The Uri is logged before the exception so that the report shows which item failed.
            FirebaseCrashlytics.getInstance()
                .log("Dispose Uri: $uri")
            FirebaseCrashlytics.getInstance()
                .recordException(e)
            Result.failure<Unit>(e)
        }
    }
}
