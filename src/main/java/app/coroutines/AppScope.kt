/*
 * Holds one process-wide coroutine scope.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application's coroutine scope: it lives as long as the process, and one failed child does
 * not cancel the others.
 */
object AppScope {
    /**
     * Dispatchers.Default runs launched work on the shared background pool, off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
