/*
 * Uploads a photo given by a content uri: it loads the bitmap and backing file, generates a
 * thumbnail file from the bitmap, then uploads both through the photo use case while a foreground
 * progress notification is updated. The progress field and the shared notification builder carry
 * the latest percentage from the upload callback, so getForegroundInfo shows the same value that
 * doWork last set. A failure at any step ends the work with a "false" report, but a cancellation
 * while loading or uploading returns success instead. After the upload, the uri is disposed, a
 * success or error notification is posted under a fresh random id, and the outcome is reported.
 */
package pt.keymaster.fo.media.work

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.diagnostics.DeviceReporter
import app.executor.NotificationBuilders
import pt.keymaster.fo.media.model.FileTypeUi
import app.media3.BitmapLoader
import app.media3.FileDisposer
import app.media3.ThumbnailGenerator
import app.media.work.BitmapSaveParams
import app.media.work.UploadPhotoUseCase
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.random.Random

@HiltWorker
class UploadImageFromCameraWorker @AssistedInject constructor(
    @Assisted val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val bitmapRepository: BitmapLoader,
    private val uploadPhotoUseCase: UploadPhotoUseCase,
    private val fileRepository: FileDisposer,
    private val thumbnailRepository: ThumbnailGenerator,
    private val supportRepository: DeviceReporter,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Fixed for this worker instance, so each progress update replaces one notification.
     */
    private val notificationId = Random.nextInt(0, Int.MAX_VALUE)
    /**
     * Shared mutable builder: the upload callback sets progress and title on it, and
     * getForegroundInfo builds from whatever state it was left in.
     */
    internal val notificationBuilder: NotificationCompat.Builder =
        NotificationBuilders.buildProgressNotification(appContext, id)
    /**
     * Kept as a field so that cleanup code can reach the processed file.
     */
    private var processedFile: File? = null
    /**
     * Holds the last percentage reported by the upload callback; it starts at 0.
     */
    internal var progress = 0

    /**
     * From Android 10 (Q) the data-sync foreground service type is declared; earlier versions use
     * the two-argument constructor.
     */
    internal fun createForegroundInfo(progress: Notification): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId,
                progress,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(notificationId, progress)
        }

    override suspend fun doWork(): Result {

        // A missing work_id or uri fails the work before anything else runs, a missing quality
        // becomes 0 and a missing title becomes an empty string.
        val workId = inputData.getString("work_id") ?: return Result.failure()
        val quality = inputData.getInt("quality", 0)
        val uri = inputData.getString("uri")?.toUri() ?: return Result.failure()
        val workTitle = inputData.getString("work_title") ?: ""
        // The type comes from the content resolver and may be null; the upload falls back to
        // "image/jpeg" in that case.
        val mimeType = appContext.contentResolver.getType(uri)
        val applyTo = inputData.getString("apply_to")

        // At this point progress is still 0, so the first foreground notification shows 0 of 100.
        var contentNotification = notificationBuilder
            .setProgress(100,progress,false).build()
        var foregroundInfo = createForegroundInfo(contentNotification
        )
        setForeground(
            foregroundInfo
        )

        // Here a failure other than cancellation disposes the uri and reports "false".
        val capturedFile = bitmapRepository.loadBitmapAndFile(uri)
        if (capturedFile.isFailure){
            if (capturedFile.exceptionOrNull() is CancellationException) return Result.success()
            fileRepository.disposeUri(uri)
            supportRepository.sendReport("upload_camera_photo", mapOf("is_success" to "false"))
            return Result.failure()
        }
        val bitmapAndFile=capturedFile.getOrThrow()
        val bitmap = bitmapAndFile.bitmap
        val fileName = bitmapAndFile.file.name

        // The thumbnail is generated from the loaded bitmap under the captured file's name.
        val captureResult = thumbnailRepository.generateThumbnail(bitmap, fileName)
        if (captureResult.isFailure){
            // The uri is not disposed on this path; only the report is sent before failing.
            processedFile?.let { fileRepository.deleteFile(it) }
            supportRepository.sendReport("upload_camera_photo", mapOf("is_success" to "false"))
            return Result.failure()
        }
        processedFile = captureResult.getOrThrow()

        // The callback receives the upload percentage: a value of 40, for example, sets progress
        // to 40, moves the bar to 40 of 100, sets the title again and pushes new foreground info.
        val uploadResult = uploadPhotoUseCase.uploadPhoto(
            BitmapSaveParams(
                fileName, processedFile!!, bitmapAndFile.bitmap, workId, quality,mimeType?: "image/jpeg", applyTo =applyTo){
                    progress = it
                    notificationBuilder.setProgress(100, it, false)
                    notificationBuilder.setContentTitle(
                        appContext.getString(
                            FileTypeUi.PHOTO.sendingString,
                            workTitle
                        )
                    )
                    contentNotification = notificationBuilder.build()
                    foregroundInfo = createForegroundInfo(contentNotification)
                    setForegroundAsync(foregroundInfo)
                }
        )
        // A cancelled upload returns success with no notification, no report and no uri disposal;
        // other failures dispose the uri, post an error notification and report "false".
        if (uploadResult.isFailure){
            if (uploadResult.exceptionOrNull() is CancellationException) return Result.success()
            fileRepository.disposeUri(uri)
            with(NotificationManagerCompat.from(appContext)) {
                notify(Random.nextInt(0, Int.MAX_VALUE), NotificationBuilders.buildErrorNotification(appContext,workTitle).build())
            }
            supportRepository.sendReport("upload_camera_photo", mapOf("is_success" to "false"))
            return Result.failure()
        }
        // On success the uri is disposed before the success notification and the "true" report.
        fileRepository.disposeUri(uri)
        with(NotificationManagerCompat.from(appContext)) {
            notify(
                Random.nextInt(0, Int.MAX_VALUE),
                NotificationBuilders.buildSuccessNotification(appContext, FileTypeUi.PHOTO,workTitle).build()
            )
        }
        supportRepository.sendReport("upload_camera_photo", mapOf("is_success" to "true"))
        return Result.success()
    }

    /**
     * The notification uses the last progress value from the upload callback, so it matches the
     * most recent update that doWork pushed.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo(
            notificationBuilder
                .setProgress(100, progress, false)
                .build()
        )
    }
}
