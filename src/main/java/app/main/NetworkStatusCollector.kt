package app.main

import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.main.MainActivity

class NetworkStatusCollector(private val activity: MainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // A StateFlow: the collector runs in the caller's context.
        activity.networkStatusTracker.status
            .collect(UiStateCollector(activity, 0))
    }
}
