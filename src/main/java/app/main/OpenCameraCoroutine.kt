/*
 * Opens MediaActivity on its camera destination and passes the activity's current upload settings
 * as extras. An existing instance in the task is brought to the front rather than a new one being
 * stacked.
 */
package app.main

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.main.MainActivity
import pt.keymaster.fo.media.main.MediaActivity

class OpenCameraCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val intent = Intent(activity, MediaActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            putExtra("startDest", "CAMERA_KEY")
            // fileType must be set before this runs, or the !! throws.
            putExtra("workId", activity.fileType!!)
            putExtra("photoQuality", activity.requestCodeA)
            putExtra("videoQuality", activity.requestCodeB)
            putExtra("workTitle", activity.pendingUrl)
        }
        activity.startActivity(intent)
    }
}
