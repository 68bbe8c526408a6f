/*
 * Runs as a foreground job that takes an edited image file named in the input data, builds a
 * thumbnail for it, and passes both to the save use case with the work id and the optional
 * apply_to value. One progress notification builder, shown under a random id fixed for this worker
 * instance, backs both the setForeground call in doWork and getForegroundInfo. The thumbnail step
 * must succeed before anything is saved. After the save, a diagnostics report records the outcome,
 * the source file is deleted unless the save was cancelled, and a separate success or error
 * notification is posted.
 */
package pt.keymaster.fo.media.work

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.diagnostics.DeviceReporter
import app.media2.ThumbnailUtils
import app.executor.NotificationBuilders
import pt.keymaster.fo.media.model.FileTypeUi
import app.media3.FileDisposer
import app.media3.ThumbnailGenerator
import app.media.work.FileSaveParams
import app.media.work.SaveUseCase
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.random.Random

@HiltWorker
class UploadImageEditedWorker @AssistedInject constructor(
    @Assisted val appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val uploadEditedPhotoUseCase: SaveUseCase,
    private val fileRepository: FileDisposer,
    private val thumbnailRepository: ThumbnailGenerator,
    private val supportRepository: DeviceReporter,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Drawn once per worker instance, so every foreground update replaces the same notification
     * instead of adding another; the range yields only non-negative ids.
     */
    private val notificationId = Random.nextInt(0, Int.MAX_VALUE)
    /**
     * Built from the WorkManager work id and shared by doWork and getForegroundInfo; both change
     * its progress before building, and the title set in doWork stays on it.
     */
    private val notificationBuilder: NotificationCompat.Builder =
        NotificationBuilders.buildProgressNotification(appContext, id)
    /**
     * Kept as a field so that cleanup code can reach the thumbnail file.
     */
    private var thumbnailFile: File? = null

    override suspend fun doWork(
    ): Result {
        // A missing work_id or file_path fails the work before any foreground notification
        // appears, while a missing work_title falls back to an empty string.
        val workId = inputData.getString("work_id") ?: return Result.failure()
        val file = inputData.getString("file_path")?.let { File(it) }
            ?: return Result.failure()
        val workTitle = inputData.getString("work_title") ?: ""
        // A null value is passed on unchanged inside the save parameters.
        val applyTo = inputData.getString("apply_to")
        // The worker is promoted to the foreground at 0 of 100 before the thumbnail and save steps
        // run.
        setForeground(
            createForegroundInfo(
                notificationBuilder
                    .setProgress(100, 0, false)
                    .setContentTitle(appContext.getString(FileTypeUi.PHOTO.sendingString, workTitle))
                    .setSubText(appContext.getString(2131886321, 0))
                    .build()
            )
        )
        // Any exception is logged to Crashlytics with the file name and then wrapped in a failed
        // kotlin.Result, so a single branch below handles it.
        val thumbnail = try {
            kotlin.Result.success(ThumbnailUtils.createThumbnail(thumbnailRepository.context, file))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("generateThumbnail File: " + file.name)
            FirebaseCrashlytics.getInstance().recordException(e)
            kotlin.Result.failure(e)
        }
        // When the thumbnail step fails, the source file is deleted and nothing is saved.
        if (thumbnail.isFailure) {
            fileRepository.deleteFile(file)
            thumbnailFile?.let {
                fileRepository.deleteFile(it)
            }
            return Result.failure()
        }
        thumbnailFile = thumbnail.getOrThrow()
        val savedData = FileSaveParams(
            file,
            thumbnailFile!!,
            workId,
            applyTo
        )
        // Only isSuccess and exceptionOrNull of the returned result are used, and isSuccess is
        // sent to the report as the string "true" or "false".
        val uploadResult = uploadEditedPhotoUseCase.saveThumbnail(savedData)
        supportRepository.sendReport(
            "upload_edited_photo",
            mapOf("is_success" to uploadResult.isSuccess.toString())
        )
        return if (uploadResult.isSuccess) {
            fileRepository.deleteFile(file)
            with(NotificationManagerCompat.from(appContext)) {
                notify(
                    Random.nextInt(0, Int.MAX_VALUE),
                    NotificationBuilders.buildSuccessNotification(
                        appContext,
                        FileTypeUi.PHOTO,
                        workTitle
                    )
                        .build()
                )
            }
            Result.success()
        } else {
            // A cancelled save counts as success, keeps the source file and posts no notification.
            if (uploadResult.exceptionOrNull() is CancellationException) {
                return Result.success()
            }
            // Any other failure still deletes the source file before the error notification is
            // posted.
            fileRepository.deleteFile(file)
            with(NotificationManagerCompat.from(appContext)) {
                notify(
                    Random.nextInt(0, Int.MAX_VALUE),
                    NotificationBuilders.buildErrorNotification(
                        appContext,
                        workTitle
                    ).build()
                )
            }
            Result.failure()
        }
    }

    /**
     * The notification is rebuilt from the shared builder at 0 of 100; it keeps any title that
     * doWork has already set on the builder.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return createForegroundInfo(
            notificationBuilder
                .setProgress(100, 0, false)
                .build()
        )
    }

    /**
     * From Android 10 (Q) the data-sync foreground service type is passed, while earlier versions
     * use the two-argument constructor; both reuse notificationId.
     */
    private fun createForegroundInfo(progress: Notification): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId,
                progress,
                android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(notificationId, progress)
        }
}
