package app.media.state

import connectivity.ConnectivityCollector
import dispatch.IoDispatcher
import dispatch.TaskScope
import flows.Streams
import pt.keymaster.fo.media.main.MediaActivity

/**
 * Collects the network status on the IO dispatcher and hands each value to the activity's collector.
 */
class MediaStateCollector(@JvmField val activity: MediaActivity) : suspend (TaskScope) -> Unit {

    override suspend fun invoke(scope: TaskScope) {
        val status = activity.networkStatusTracker.status
        // Each value is handed to a ConnectivityCollector of kind 1, bound to the same activity.
        Streams.runOn(status, IoDispatcher.shared).collect(ConnectivityCollector(activity, 1))
    }
}
