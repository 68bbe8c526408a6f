/*
 * Uploads one video in the background: it reads the video's URI and options from the input data,
 * runs as a foreground job with a progress notification, builds a thumbnail, then passes both to
 * the upload use case. Upload progress goes through a callback that gets this worker and mutable
 * holders for the current notification and foreground info, while the progress field and the
 * shared builder also feed getForegroundInfo. Every outcome other than cancellation disposes the
 * video if the worker owns it and sends a success or failure report. Cancellation ends as success
 * without cleanup.
 */
package pt.keymaster.fo.media.work

import android.app.Notification
import android.content.Context
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.diagnostics.DeviceReporter
import app.executor.NotificationBuilders
import app.media.work.UploadParams
import app.media.work.UploadUseCase
import app.media2.FilePaths
import app.media2.ThumbnailUtils
import app.media3.FileDisposer
import app.media3.ThumbnailGenerator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.model.ThumbnailAndFileName
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import uploadwork.ProgressNotificationLambda

@HiltWorker
internal class UploadVideoFromCameraWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val thumbnailRepository: ThumbnailGenerator,
    private val uploadVideoUseCase: UploadUseCase,
    private val fileRepository: FileDisposer,
    private val supportRepository: DeviceReporter,

    ) : CoroutineWorker(appContext, workerParams) {
    /**
     * Set only once the thumbnail exists, so the cleanup branches can delete it.
     */
    private var thumbnail: File? = null
    internal var progress = 0

    /**
     * Chosen once per worker, so every foreground update replaces the same progress notification,
     * while the success and error notifications draw their own random ids and stay as separate
     * entries.
     */
    private val notificationId: Int = Random.nextInt(0, Int.MAX_VALUE)
    /**
     * Built with the worker's own id and shared by doWork and getForegroundInfo, so both show the
     * same notification.
     */
    internal val notificationBuilder: NotificationCompat.Builder =
        NotificationBuilders.buildProgressNotification(appContext, id)

    internal fun createForegroundInfo(notification: Notification): ForegroundInfo {
        // From Android Q (API 29) a foreground service type is passed, here data sync; older
        // versions take only the id and notification.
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

    override suspend fun doWork(): Result {
        val workId = inputData.getString("work_id")
        val uri = inputData.getString("uri")?.let { Uri.parse(it) }
        val title = inputData.getString("work_title").orEmpty()
        // A missing quality value becomes 0.
        val qualityValue = inputData.getInt("quality", 0)
        val applyTo = inputData.getString("apply_to")
        // Only a video that the capture screen recorded is the worker's to delete; a gallery pick
        // is the user's original and stays.
        val ownsUri = !inputData.getBoolean("is_from_gallery", true)
        // Returns before setForeground, so bad input never shows a notification.
        if (workId == null || uri == null) {
            return Result.failure()
        }
        // progress starts at 0, so the bar first shows 0 of 100.
        var notification = notificationBuilder.setProgress(100, progress, false).build()
        var foregroundInfo = createForegroundInfo(notification)
        setForeground(foregroundInfo)
        val context = thumbnailRepository.context
        // Only unexpected exceptions are reported; a missing file path fails silently
        val thumbnail = try {
            val file = FilePaths.getFilePath(context, uri)
            if (file != null) {
                val videoFile = File(file)
                val thumbnail =
                    ThumbnailUtils.createVideoThumbnail(videoFile, uri, context)
                kotlin.Result.success(ThumbnailAndFileName(thumbnail, videoFile.name))
            } else {
                kotlin.Result.failure(Exception("filePath is null"))
            }
        } catch (e: Exception) {
            // The URI is logged before the exception so the crash report shows which video failed.
            FirebaseCrashlytics.getInstance().log("generateThumbnail Uri: $uri")
            FirebaseCrashlytics.getInstance().recordException(e)
            kotlin.Result.failure(e)
        }
        if (thumbnail.isFailure) {
            // This CancellationException is the java.util.concurrent type that coroutine
            // cancellation also uses, so a cancelled job ends as success and skips the report.
            when (thumbnail.exceptionOrNull()) {
                is CancellationException -> {
                    return Result.success()
                }

                else -> {
                    if (ownsUri) {
                        fileRepository.disposeUri(uri)
                    }
                    this.thumbnail?.let { fileRepository.deleteFile(it) }

                    supportRepository.sendReport(
                        reportType = "upload_video",
                        reportData = mapOf(
                            "is_success" to "false"
                        )
                    )
                    return Result.failure()
                }
            }
        } else {
            // Stored before the upload so that a failed upload can delete it too.
            this.thumbnail = thumbnail.getOrThrow().thumbnail

            val fileName = thumbnail.getOrThrow().fileName
            val result = uploadVideoUseCase.uploadMedia(
                UploadParams(
                    name = fileName,
                    uri = uri,
                    thumbnail = thumbnail.getOrThrow().thumbnail,
                    workId = workId,
                    quality = qualityValue,
                    applyTo = applyTo,
                    onProgress = ProgressNotificationLambda(this, Ref.ObjectRef<Notification>().apply { element = notification },
                        title, Ref.ObjectRef<ForegroundInfo>().apply { element = foregroundInfo }, 2)
                )
            )

            // On success the owned video and the thumbnail are removed before the success
            // notification and report.
            return if (result.isSuccess) {
                if (ownsUri) {
                    fileRepository.disposeUri(uri)
                }
                this.thumbnail?.let { fileRepository.deleteFile(it) }
                // A fresh random id keeps this notification from replacing the progress
                // notification.
                NotificationManagerCompat.from(appContext).notify(
                    Random.nextInt(0, Int.MAX_VALUE),
                    NotificationBuilders.buildSuccessNotification(
                        appContext,
                        FileTypeUi.VIDEO,
                        title
                    )
                        .build()
                )
                supportRepository.sendReport(
                    reportType = "upload_video",
                    reportData = mapOf(
                        "is_success" to "true"
                    )
                )
                Result.success()

            } else {
                // A cancelled upload counts as success and skips disposal and deletion, so the
                // video and thumbnail stay in place.
                if (result.exceptionOrNull() is CancellationException) {
                    Result.success()
                } else {
                    if (ownsUri) {
                        fileRepository.disposeUri(uri)
                    }
                    this.thumbnail?.let { fileRepository.deleteFile(it) }
                    NotificationManagerCompat.from(appContext).notify(
                        Random.nextInt(0, Int.MAX_VALUE),
                        NotificationBuilders.buildErrorNotification(appContext, title)
                            .build()
                    )
                    supportRepository.sendReport(
                        reportType = "upload_video",
                        reportData = mapOf(
                            "is_success" to "false"
                        )
                    )
                    Result.failure()
                }
            }
        }
    }


    /**
     * Reads the current progress field each time, so it matches the last progress shown by doWork.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = notificationBuilder.setProgress(
            100,
            progress,
            false
        ).build()
        val foregroundInfo = createForegroundInfo(notification)
        return foregroundInfo
    }

}
