/*
 * Uploads photos and videos, each with a preview image, as multipart requests to an API built for
 * the current company, and returns a Result instead of throwing. Each method first reads the
 * company, route cookie and login token from the stores; if any is missing it reports
 * InvalidHeadersException to Crashlytics and fails with MediaException. Photos come either from a
 * file or from a bitmap encoded in memory with progress reporting. Videos are transcoded through
 * VideoRepository first and then streamed with progress. Only HTTP 200 counts as success; other
 * codes and thrown errors are recorded to Crashlytics, while coroutine cancellation is rethrown.
 */
package app.media3

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.api.ApiFactory
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import app.logging.Logger
import app.media2.BitmapUtils
import app.upload.ProgressRequestBody
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import pt.keymaster.fo.media.model.exceptions.InvalidHeadersException
import pt.keymaster.fo.media.model.exceptions.MediaException
import pt.keymaster.fo.media.model.exceptions.UploadFailedException

/**
 * The stores are queried again on every upload call, so each request uses whatever values they
 * hold at that moment.
 */
class MediaUploader(
    val companyRepository: CompanyStore,
    val cookiesRepository: CookiesRouteStore,
    val loginRepository: LoginTokenStore,
    val videoRepository: VideoRepository,
    context: Context) {

    /**
     * Sends an existing image file and its thumbnail; both parts and the type field are declared
     * image/jpeg, and the file's own name serves as both the part filename and the name field.
     */
    suspend fun uploadFileWithThumbnail(file: File, thumbnail: File, fileId: String, contentType: String?): Result<Unit> {
        return try {
            // A trailing ".qa" is stripped before ApiFactory builds the API, so "demo.qa" becomes
            // "demo"; names without it pass unchanged.
            val company = companyRepository.getCompany()
                ?.removeSuffix(".qa")
            val cookiesRoute = cookiesRepository.getCookiesRoute()
            val loginToken = loginRepository.getLoginToken()

            // All three values are required. The exception records which ones were null, but the
            // caller only gets a generic MediaException.
            if (company == null || cookiesRoute == null || loginToken == null) {
                val exception = InvalidHeadersException(company, cookiesRoute, loginToken)
                FirebaseCrashlytics.getInstance().recordException(exception)
                return Result.failure(MediaException())
            }

            // The route is sent as a cookie value, e.g. route "r1" becomes "route=r1".
            val token = "route=" + cookiesRoute
            val fileBody = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)
            val thumbnailBody = thumbnail.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val thumbnailPart = MultipartBody.Part.createFormData("thumbnail", thumbnail.name, thumbnailBody)
            val api = ApiFactory.createApi(company)

            val response = api.uploadPhoto(fileId, token, loginToken, filePart, thumbnailPart, file.name.toRequestBody(), "image/jpeg".toRequestBody(), contentType?.toRequestBody()
            )

            // Only exactly 200 counts as success; a 201 or 204 would be recorded as
            // UploadFailedException and returned as a failure.
            if (response.code() == 200) {
                Result.success(Unit)
            } else {
                FirebaseCrashlytics.getInstance().recordException(
                    UploadFailedException(response.code(), response.message(), response.body()?.toString())
                )
                return Result.failure(MediaException())
            }

        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // caught before the next clause. Here a timeout becomes an ordinary failed Result
            // instead of cancelling the caller.
            Logger.reportOrThrowError("uploadFileWithThumbnail", "Failed to upload, timeout exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(e)
        } catch (e: CancellationException) {
            // Other cancellations are rethrown so the coroutine still stops, rather than having
            // its cancellation turned into a failed Result.
            throw e
        } catch (e: Throwable) {
            // Any other error, such as an I/O error from the request, is returned with the
            // original exception, unlike the generic MediaException used for missing headers and
            // non-200 responses.
            Logger.reportOrThrowError("uploadFileWithThumbnail", "Failed to upload, unknown exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure(e)
        }
    }

    /**
     * Uploads a bitmap encoded in memory at the given quality instead of a file on disk, and
     * reports upload progress through callback.
     */
    suspend fun uploadImage(
        fileName: String,
        thumbnail: File,
        bitmap: Bitmap,
        fileId: String,
        quality: Int,
        extension: String,
        contentType: String?,
        callback: (Long) -> Unit
    ): Result<Unit> {
        try {
            val company = companyRepository.getCompany()
                ?.removeSuffix(".qa")
            val cookiesRoute = cookiesRepository.getCookiesRoute()
            val loginToken = loginRepository.getLoginToken()

            if (company == null || cookiesRoute == null || loginToken == null) {
                val exception = InvalidHeadersException(company, cookiesRoute, loginToken)
                FirebaseCrashlytics.getInstance().recordException(exception)
                return Result.failure(MediaException())
            }

            val token = "route=" + cookiesRoute
            val inputStream = BitmapUtils.bitmapToInputStream(bitmap, quality)

            // use closes the encoded stream when the block finishes, whether through the returns
            // inside it or through an exception.
            inputStream.use {
                // The bytes are always JPEG (bitmapToInputStream), whatever the picked file's
                // type, so the part and the type field say image/jpeg.
                val fileBody = ProgressRequestBody("image/jpeg".toMediaTypeOrNull(),inputStream,{ callback(it.toLong()) });
                val filePart = MultipartBody.Part.createFormData("file", fileName, fileBody)
                val thumbnailBody = thumbnail.asRequestBody("image/jpeg".toMediaTypeOrNull())
                val thumbnailPart = MultipartBody.Part.createFormData("thumbnail", thumbnail.name, thumbnailBody)
                val api = ApiFactory.createApi(company)

                val response = api.uploadPhoto(fileId, token, loginToken, filePart, thumbnailPart, fileName.toRequestBody(), "image/jpeg".toRequestBody(),contentType?.toRequestBody())

                if (response.code() == 200) {
                    return Result.success(Unit)
                } else {
                    FirebaseCrashlytics.getInstance().recordException(
                        UploadFailedException(response.code(),response.message(),response.body()?.toString())
                    )
                    return Result.failure(MediaException())
                }
            }

        } catch (e: TimeoutCancellationException) {
            Logger.reportOrThrowError("uploadImage", "Failed to upload, timeout exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Logger.reportOrThrowError("uploadImage", "Failed to upload, unknown exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        }
    }

    /**
     * Uploads a video after transcoding it at the given quality, sending frame as a JPEG preview
     * part. Progress reaches callback as Int, unconverted.
     */
    suspend fun uploadVideo(fileName: String, videoUri: Uri, frame:File,fileId: String, quality: Int,
                            contentType: String?, callback: (Int) -> Unit): Result<Unit> {
        try {
            val company = companyRepository.getCompany()
                ?.removeSuffix(".qa")
            val cookiesRoute = cookiesRepository.getCookiesRoute()
            val loginToken = loginRepository.getLoginToken()

            if (company == null || cookiesRoute == null || loginToken == null) {
                val exception = InvalidHeadersException(company, cookiesRoute, loginToken)
                FirebaseCrashlytics.getInstance().recordException(exception)
                return Result.failure(MediaException())
            }

            val token = "route=" + cookiesRoute

            // Transcoding finishes before any network work starts. On failure, Crashlytics gets
            // the transcoder's own exception when there is one, while the caller gets a generic
            // MediaException.
            val result = videoRepository.transcodeVideo(videoUri,fileName,quality);

            if(!result.isSuccess){
                FirebaseCrashlytics.getInstance().recordException(
                    result.exceptionOrNull() ?: MediaException()
                )
                return Result.failure(MediaException())
            }

            // getOrThrow cannot throw here because success was checked just above.
            val file = result.getOrThrow()


            val inputStream= file.inputStream()
            inputStream.use {
                // The transcoded file is streamed through ProgressRequestBody under the part names
                // "video" and "frame", instead of the "file" and "thumbnail" used for photos.
                val fileBody = ProgressRequestBody(MultipartBody.FORM,inputStream,callback)
                val filePart = MultipartBody.Part.createFormData("video",fileName, fileBody)
                val frameBody = frame.asRequestBody("image/jpeg".toMediaTypeOrNull())
                val framePart = MultipartBody.Part.createFormData("frame",frame.name, frameBody)

                val api = ApiFactory.createApi(company)

                // The type field sent with the video is fixed at "video/mp4"; contentType is
                // optional and is passed as null when absent.
                val response = api.uploadVideo(
                    fileId,
                    token,
                    loginToken,
                    filePart,
                    framePart,
                    fileName.toRequestBody(),
                    "video/mp4".toRequestBody(),
                    contentType?.toRequestBody()
                )

                if(response.code() == 200){
                    return Result.success(Unit)
                }else {
                    FirebaseCrashlytics.getInstance().recordException(
                        UploadFailedException(response.code(), response.message(), response.body()?.toString())
                    )
                    return Result.failure(MediaException())
                }
            }
        } catch (e: TimeoutCancellationException) {
            Logger.reportOrThrowError("uploadVideo", "Failed to upload, timeout exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Logger.reportOrThrowError("uploadVideo", "Failed to upload, unknown exception: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            return  Result.failure(e)
        }
    }
}
