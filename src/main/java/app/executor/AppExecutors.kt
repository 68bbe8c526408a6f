/*
 * Groups the executors that callers share for disk work, network work and main-thread delivery.
 */
package app.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppExecutors(
    val diskIO: ExecutorService,
    val networkIO: ExecutorService,
    val mainThread: Executor
) {

    /**
     * By default, one disk thread runs disk tasks one at a time in submission order, and network
     * work runs on at most five threads.
     */
    constructor() : this(
        Executors.newSingleThreadExecutor(),
        Executors.newFixedThreadPool(5),
        // Runs commands on the main looper
        Executor { command -> Handler(Looper.getMainLooper()).post(command) }
    )
}
