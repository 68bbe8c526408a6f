/*
 * Turns upload progress percentages into a refreshed foreground notification for one of three
 * CoroutineWorker types, chosen by kind: 0 camera image, 1 gallery image, any other value camera
 * video. Each call stores the percent on the worker, rebuilds the notification, and hands the new
 * notification and ForegroundInfo back through the two Ref holders as well as to
 * setForegroundAsync.
 */
package uploadwork

import android.app.Notification
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import kotlin.jvm.internal.Ref

import pt.keymaster.fo.R
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.work.UploadImageFromCameraWorker
import pt.keymaster.fo.media.work.UploadImageFromGalleryWorker
import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker

class ProgressNotificationLambda(
	val worker: CoroutineWorker,
    val notificationRef: Ref.ObjectRef<Notification>,
    val fileName: String,
    val foregroundInfoRef: Ref.ObjectRef<ForegroundInfo>,
	val kind: Int
) : Function1<Int, Unit> {
    /**
     * The worker must match kind or the cast throws ClassCastException; percent is not clamped
     * here, and setProgress uses a max of 100 with a determinate bar, so 40 shows as 40 of 100.
     */
    override fun invoke(percent: Int) {
		when (kind) {
			0 -> {
				val w = worker as UploadImageFromCameraWorker
				w.progress = percent
				val notification = w.notificationBuilder.setProgress(100, w.progress, false).setContentTitle(w.applicationContext.getString(FileTypeUi.PHOTO.sendingString, fileName)).setSubText(w.applicationContext.getString(R.string.notification_text_progress, w.progress)).build()
				notificationRef.element = notification
				val foregroundInfo = w.createForegroundInfo(notification)
				foregroundInfoRef.element = foregroundInfo
				// The returned future is not awaited here.
				w.setForegroundAsync(foregroundInfo)		
			}
			1 -> {
				val w = worker as UploadImageFromGalleryWorker
				w.progress = percent
				val notification = w.notificationBuilder.setProgress(100, w.progress, false).setContentTitle(w.applicationContext.getString(FileTypeUi.PHOTO.sendingString, fileName)).setSubText(w.applicationContext.getString(R.string.notification_text_progress, w.progress)).build()
				notificationRef.element = notification
				val foregroundInfo = w.createForegroundInfo(notification)
				foregroundInfoRef.element = foregroundInfo
				w.setForegroundAsync(foregroundInfo)		
			}
            else -> {
				// Only this branch uses the VIDEO sending string; kinds 0 and 1 share PHOTO.
				val w = worker as UploadVideoFromCameraWorker
				w.progress = percent
				val notification = w.notificationBuilder.setProgress(100, w.progress, false).setContentTitle(w.applicationContext.getString(FileTypeUi.VIDEO.sendingString, fileName)).setSubText(w.applicationContext.getString(R.string.notification_text_progress, w.progress)).build()
				notificationRef.element = notification
				val foregroundInfo = w.createForegroundInfo(notification)
				foregroundInfoRef.element = foregroundInfo
				w.setForegroundAsync(foregroundInfo)		
			}

		}
	}
}
