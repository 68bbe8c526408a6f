/*
 * These functions build the three notification states of a background work item: ongoing progress,
 * success and error. All three use the same channel, colour, icon and public visibility, with no
 * sound and alert-once behaviour. Only the progress builder is ongoing and not auto-cancelled, and
 * only it carries a cancel action tied to a WorkManager work id. The success and error builders
 * dismiss on tap. Each function returns a builder rather than a built notification, so callers can
 * still change progress or text before posting it.
 */
package app.executor

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.WorkManager
import java.util.UUID
import pt.keymaster.fo.R
import pt.keymaster.fo.media.model.FileTypeUi

/**
 * setProgress(100, 0, true) shows an indeterminate bar until a caller sets real progress. The
 * cancel action's PendingIntent asks WorkManager, through the application context, to cancel the
 * work with this id.
 */
fun Context.buildProgressNotification(id: UUID): NotificationCompat.Builder =
    NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
        .addAction(
            android.R.drawable.ic_delete,
            "Cancelar",
            WorkManager.getInstance(this.applicationContext).createCancelPendingIntent(id)
        )
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, R.color.black_active))
        .setProgress(100, 0, true)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setLights(ContextCompat.getColor(this, R.color.black_active), 0, 0)
        .setContentTitle(getString(R.string.notification_content_title))
        .setAutoCancel(false)
        .setOngoing(true)
        .setSound(null)
        .setOnlyAlertOnce(true)

/**
 * workTitle fills the format argument of the file type's own success string, so the message can
 * differ by file type.
 */
fun Context.buildSuccessNotification(fileType: FileTypeUi, workTitle: String): NotificationCompat.Builder =
    NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, R.color.black_active))
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setLights(ContextCompat.getColor(this, R.color.black_active), 0, 0)
        .setContentTitle(getString(R.string.notification_content_success))
        .setContentText(getString(fileType.successString, workTitle))
        .setAutoCancel(true)
        .setOngoing(false)
        .setSound(null)
        .setOnlyAlertOnce(true)

/**
 * Unlike success, the error text uses one fixed resource for every file type, with workTitle as
 * its format argument.
 */
fun Context.buildErrorNotification(workTitle: String): NotificationCompat.Builder =
    NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, R.color.black_active))
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setLights(ContextCompat.getColor(this, R.color.black_active), 0, 0)
        .setContentTitle(getString(R.string.notification_content_error))
        .setContentText(getString(R.string.notification_content_error_description, workTitle))
        .setAutoCancel(true)
        .setOngoing(false)
        .setSound(null)
        .setOnlyAlertOnce(true)

/** The workers' call form: each builder takes the context as its first argument. */
object NotificationBuilders {
    // Each method delegates to the matching Context extension, so both call forms give identical
    // builders.
    fun buildProgressNotification(context: Context, id: UUID) = context.buildProgressNotification(id)

    fun buildSuccessNotification(context: Context, fileType: FileTypeUi, workTitle: String) =
        context.buildSuccessNotification(fileType, workTitle)

    fun buildErrorNotification(context: Context, workTitle: String) = context.buildErrorNotification(workTitle)
}
