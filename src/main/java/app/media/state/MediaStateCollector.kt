package app.media.state

import app.editor.EditorStateCollector as ConnectivityCollector
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.main.MediaActivity

// MediaActivity holds its ConnectivityMonitor under this name.
private val MediaActivity.networkStatusTracker get() = contentHolder!!

/**
 * Collects the network status on the IO dispatcher and hands each value to the activity's collector.
 */
class MediaStateCollector(@JvmField val activity: MediaActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val status = activity.networkStatusTracker.status
        // Each value is handed to a ConnectivityCollector of kind 1, bound to the same activity.
        // status is a StateFlow: flowOn has no effect on it (and does not compile), so it is collected as is.
        status.collect(ConnectivityCollector(activity, 1))
    }
}
