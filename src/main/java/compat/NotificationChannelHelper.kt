/*
 * Builds a notification channel at default importance, then turns on lights, vibration and the
 * badge, one call each on the same channel object.
 */
package compat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/** The steps that build the uploads' notification channel (API 26 and up). */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannelHelper {
    /** Nothing to set up before the channel exists. */
    fun prepareChannels() = Unit

    /**
     * The later steps change this same object in place.
     */
    fun newChannel(id: String, name: String) = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)

    fun setUpChannel(channel: NotificationChannel) = channel.enableLights(true)

    fun adjustChannel(channel: NotificationChannel) = channel.enableVibration(true)

    fun finishChannel(channel: NotificationChannel) = channel.setShowBadge(true)
}
