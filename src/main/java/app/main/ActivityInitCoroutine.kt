/*
 * Runs the activity's startup step by asking it to show its permission rationale.
 */
package app.main

import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.main.MainActivity

class ActivityInitCoroutine(private val activity: MainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        activity.showPermissionRationale()
    }
}
