/*
 * Collects the view model's UI state with UiStateCollector in its state mode, only while the
 * activity is at least STARTED. Collection stops below that state and restarts when the activity
 * returns to it.
 */
package app.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.main.MainActivity

class LifecycleStateCollector(private val activity: MainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        activity.getViewModel().uiStateHolder
            .flowWithLifecycle(activity.lifecycle, Lifecycle.State.STARTED)
            .collect(UiStateCollector(activity, 1))
    }
}
