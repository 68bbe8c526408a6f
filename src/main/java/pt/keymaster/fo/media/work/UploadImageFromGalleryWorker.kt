/*
 * Uploads one gallery image as a foreground WorkManager job. It decodes the bitmap from the given
 * URI, reads the image's display name, makes a thumbnail, and passes the bitmap, thumbnail and
 * input settings to the upload use case. Upload progress updates a shared notification builder and
 * the progress field, which getForegroundInfo also reads. After the inputs are validated, each
 * outcome except cancellation sends an "upload_gallery_photo" report with is_success. Only an
 * upload result also posts a success or error notification.
 */
package pt.keymaster.fo.media.work

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.diagnostics.DeviceReporter
import app.media2.BitmapUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.random.Random
import app.executor.NotificationBuilders
import pt.keymaster.fo.media.model.BitmapAndFileName
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.model.exceptions.MediaException
import app.media3.BitmapLoader
import app.media3.FileDisposer
import app.media3.ThumbnailGenerator
import app.media.work.BitmapSaveParams
import app.media.work.UploadPhotoUseCase

@HiltWorker
class UploadImageFromGalleryWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val bitmapRepository: BitmapLoader,
    private val uploadPhotoUseCase: UploadPhotoUseCase,
    private val thumbnailRepository: ThumbnailGenerator,
    private val fileRepository: FileDisposer,
    private val supportRepository: DeviceReporter,
) :
    CoroutineWorker(appContext, workerParams) {
    /**
     * Holds the last percentage from onProgress, starting at 0, so foreground info requested later
     * shows the current progress.
     */
    internal var progress = 0
    /**
     * Chosen once per worker and reused for every ForegroundInfo, so progress updates replace the
     * same notification.
     */
    private val notificationId: Int = Random.nextInt(0, Int.MAX_VALUE)
    /**
     * Assigned only from the thumbnail result's onSuccess callback.
     */
    private var tempFile: File? = null
    internal val notificationBuilder: NotificationCompat.Builder =
        NotificationBuilders.buildProgressNotification(appContext, id)

    /**
     * From Android Q onward the data-sync foreground service type is passed, and earlier versions
     * use the two-argument constructor.
     */
    internal fun createForegroundInfo(notification: Notification): ForegroundInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(notificationId, notification)
        }
    }


    /**
     * Quality defaults to 0 and the title to an empty string. A missing work_id or uri ends the
     * job with failure before any report or notification.
     */
    override suspend fun doWork(): Result {
        val workId = inputData.getString("work_id")
        val quality = inputData.getInt("quality", 0)
        val uriString = inputData.getString("uri")
        val uri = uriString?.toUri()
        val title = inputData.getString("work_title") ?: ""
        val applyTo: String? = inputData.getString("apply_to")
        if (workId == null || uri == null) {
            return Result.failure()
        }

        // May be null, in which case "image/jpeg" is sent as the MIME type.
        val mimeType = appContext.contentResolver.getType(uri)

        var notification = notificationBuilder.setProgress(100, progress, false).build()

        var foregroundInfo = createForegroundInfo(notification)

        // Puts the worker in the foreground at 0% before decoding starts.
        setForeground(foregroundInfo)

        // A missing display name or a failed rotation gives MediaException without a crash report;
        // only thrown errors are recorded.
        val context = bitmapRepository.context
        // The label lets the returns inside the use block leave the whole run with a Result.
        val bitmapAndFileName = run load@{
            runCatching {
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    val fileName =
                        context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
                            val nameIndex =
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            cursor.moveToFirst()
                            // Reads the display name from the cursor's first row.
                            cursor.getString(nameIndex)
                        }
                    if (fileName != null) {
                        // If decodeStream gives null, the !! throws inside runCatching, so that
                        // case is recorded to Crashlytics.
                        BitmapAndFileName(
                            bitmap = BitmapUtils.rotateImageIfRequiredByUri(bitmap!!, uri, context)
                                ?: return@load kotlin.Result.failure(
                                MediaException()
                            ), fileName = fileName
                        )
                    } else return@load kotlin.Result.failure(MediaException())
                }
            }.onFailure { throwable ->
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }


        if (bitmapAndFileName.isFailure) {
            // A cancelled load ends as success with no report.
            if (bitmapAndFileName.exceptionOrNull() is CancellationException) return Result.success()
            supportRepository.sendReport(
                "upload_gallery_photo",
                mapOf("is_success" to false.toString())
            )
            return Result.failure()
        }

        val (bitmap, fileName) = bitmapAndFileName.getOrThrow()
        val result =
            thumbnailRepository.generateThumbnail(bitmap = bitmap, fileName = fileName).onSuccess {
                tempFile = it
            }

        // A failed thumbnail ends the job with failure and a report but no user notification.
        if (result.isFailure) {
            tempFile?.let { file -> fileRepository.deleteFile(file) }
            supportRepository.sendReport(
                "upload_gallery_photo",
                mapOf("is_success" to false.toString())
            )
            return Result.failure()
        }

        val image = result.getOrThrow()

        // The callback value is converted with toInt to a percentage out of 100. The title is set
        // on the builder after this update's build, so it shows from the next update onward.
        val bitmapSaveParams = BitmapSaveParams(
            fileName = fileName,
            thumbnail = image,
            mimetype = mimeType ?: "image/jpeg",
            bitmap = bitmap,
            workId = workId,
            quality = quality,
            applyTo = applyTo,
            onProgress = { index ->
                progress = index
                notification =
                    notificationBuilder.setProgress(100, index.toInt(), false)
                        .build()

                foregroundInfo = createForegroundInfo(notification)
                if (title.isNotEmpty()) {
                    notificationBuilder.setContentTitle(title)
                }
                setForegroundAsync(foregroundInfo)
            }
        )

        val uploadResult = uploadPhotoUseCase.upload(
            bitmapSaveParams
        )

        if (uploadResult.isFailure) {
            // Like loading, a cancelled upload returns success without a report or notification.
            if (uploadResult.exceptionOrNull() is CancellationException) return Result.success()
            with(NotificationManagerCompat.from(appContext)) {
                val notify = NotificationBuilders.buildErrorNotification(appContext, title).build()
                // A fresh random id keeps the error notification separate from the progress
                // notification's id.
                notify(Random.nextInt(0, Int.MAX_VALUE), notify)
            }
            supportRepository.sendReport(
                "upload_gallery_photo",
                mapOf("is_success" to false.toString())
            )
            return Result.failure()
        }

        with(NotificationManagerCompat.from(appContext)) {
            val notify = NotificationBuilders.buildSuccessNotification(appContext, FileTypeUi.PHOTO, title).build()
            // A fresh random id keeps the success notification separate from the progress
            // notification's id.
            notify(Random.nextInt(0, Int.MAX_VALUE), notify)
        }
        supportRepository.sendReport("upload_gallery_photo", mapOf("is_success" to true.toString()))
        return Result.success()
    }

    /**
     * Builds from the current progress field, so any call mid-upload matches the last reported
     * percentage.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification =
            notificationBuilder.setProgress(100, progress, false).build()
        return createForegroundInfo(notification)
    }
}
