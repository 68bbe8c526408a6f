/*
 * Gives the simple name of the event's runtime class, or "none" for null.
 */
package util

import androidx.camera.video.VideoRecordEvent

/** Names a recording event for the logs, e.g. "Start" or "Finalize". */
object EventDescriber {
    fun describe(event: VideoRecordEvent?): String = event?.javaClass?.simpleName ?: "none"
}
