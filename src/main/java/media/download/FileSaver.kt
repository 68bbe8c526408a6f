/*
 * Downloads a file from a company-specific server into the public Downloads area and returns a
 * content Uri, or null when nothing was saved. saveFile needs a stored route cookie and login
 * token, builds the URL from the company and path, and copies the response body in 4096-byte
 * chunks. Android 9 and older write a File directly and wrap it with FileProvider. Newer releases
 * insert a MediaStore Downloads entry and stream into it. resolveInside keeps the older branch's
 * file inside the Downloads folder.
 */
package media.download

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import app.api.ApiFactory
import app.media3.MediaUploader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import logging.AppHolder

class FileSaver constructor(
    val mediaRepository : MediaUploader,
    val context: Context
) {

    suspend fun saveFile(params: PathParams): Uri? {
        val route = mediaRepository.cookiesRepository.getCookiesRoute()
        val login = mediaRepository.loginRepository.getLoginToken()
        // If either the route cookie or the login token is missing, IOException is thrown before
        // any request is made.
        if (route == null || login == null) {
            throw IOException()
        }
        val routeCookie = "route=$route"
        val company = params.company
        val request = ApiFactory.createApi(company)
        val baseUrl = ApiFactory.baseUrl(String.format("https://%s.company.example", company))
        val pathUrl = "$baseUrl/" + params.path
        val response = request.downloadFile(
            pathUrl,
            routeCookie,
            login
        )
        val fileName = params.fileName
        // API 28 and below take the direct-file branch; MediaStore.Downloads and RELATIVE_PATH
        // only exist from API 29.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Older releases write straight into the public Downloads folder
            var file: File? = null
            try {
                val responseBody = response.body()
                // A null body skips writing, so file stays null and the method returns null.
                if (responseBody != null) {
                    val extension = Environment.DIRECTORY_DOWNLOADS
                    val rootPath = Environment.getExternalStoragePublicDirectory(extension)
                    // An IOException from resolveInside for a name that escapes Downloads is
                    // caught by the outer catch, which leads to a null result.
                    file = resolveInside(rootPath, fileName)
                    AppHolder.logger.logError()

                    var inputStream: InputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        val content = ByteArray(4096)
                        responseBody.contentLength()
                        val byteStream = responseBody.byteStream()
                        inputStream = byteStream
                        val outputStream = FileOutputStream(file)
                        fileOutputStream = outputStream
                        while (true) {
                            val read = byteStream.read(content)
                            // read returns -1 at end of stream, and only the bytes actually read
                            // are written, so a 10000-byte body goes out as 4096, 4096 and 1808.
                            if (read == -1) break
                            outputStream.write(content, 0, read)
                            AppHolder.logger.logError()
                        }
                        outputStream.flush()
                    } catch (e: IOException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        // The partly written file is removed, so no truncated copy stays in Downloads.
                        file?.delete()
                        file = null
                    } finally {
                        // Both streams are closed whether the copy finished or failed.
                        inputStream?.close()
                        fileOutputStream?.close()
                    }
                }
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                file = null
            }
            var uri: Uri? = null
            if (file != null) {
                // The authority must match a FileProvider the app declares, and the file must lie
                // in a path it exposes, or getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "pt.keymaster.fo.provider", file)
            }
            return uri
        } else {
            // With no Content-Type header the entry gets application/binary as its MIME type.
            val type = response.headers()["Content-Type"] ?: "application/binary"
            val body = response.body()
            if (body != null) {
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, type)
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                )
                val resolver = context.contentResolver
                val extensionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                // A null uri from insert skips the copy, shows a Toast and returns null.
                val uri = resolver.insert(extensionUri, contentValues)

                if (uri != null) {
                    val content = ByteArray(4096)
                    var inputStream: InputStream? = null

                    AppHolder.logger.logError()
                    try {
                        body.contentLength()
                        val byteStream = body.byteStream()
                        inputStream = byteStream

                        // use closes the output stream even when the copy throws.
                        resolver.openOutputStream(uri).use { outputStream ->
                            while (true) {
                                val read = byteStream.read(content)
                                if (read == -1) break
                                outputStream!!.write(content, 0, read)
                                AppHolder.logger.logError()
                            }
                            outputStream!!.flush()
                            outputStream.close()
                        }
                    } catch (e: IOException) {
                        AppHolder.logger.logFailure()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        // A failed copy removes the inserted entry and returns null instead of its uri.
                        resolver.delete(uri, null, null)
                        return null
                    } finally {
                        // This finally also runs on the early null return, so the input stream is
                        // closed on every path.
                        inputStream?.close()
                    }
                    return uri
                }
                Toast.makeText(context, "saveFileUsingMediaStore has uri null", Toast.LENGTH_LONG)
                    .show()
            }
            return null
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "../x" lands outside base and is
     * rejected. The added separator stops a sibling such as "Downloads2" from passing the prefix
     * test. It also rejects a name that resolves to base itself.
     */
    private fun resolveInside(base: File, name: String): File {
        val candidate = File(base, name)
        val basePath = base.canonicalPath
        val candidatePath = candidate.canonicalPath
        if (!candidatePath.startsWith(basePath + File.separator)) {
            throw IOException("Invalid file name")
        }
        return candidate
    }
}
