package app.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import pt.keymaster.fo.main.MainActivity

class NetworkStatusCollector(private val activity: MainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Upstream work runs on IO; the collector still runs in the caller's context.
        activity.networkStatusTracker.status
            .flowOn(Dispatchers.IO)
            .collect(UiStateCollector(activity, 0))
    }
}
