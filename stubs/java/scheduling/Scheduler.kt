// Stand-in: datatransport's scheduler config and DefaultScheduler factories under shrunk names,
// handing on to transport-runtime's published factories.
@file:Suppress("UNCHECKED_CAST")

package scheduling

import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import java.util.concurrent.Executor
import javax.inject.Provider

class SchedulerConfig : Provider<Any?> {
    private val factory = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create())

    override fun get(): Any? = factory.get()
}

/**
 * Unlike the typed DefaultScheduler_Factory.create, this takes each argument as Any?: a
 * non-Provider throws ClassCastException here, while a Provider of the wrong type fails only
 * later, when its value is used.
 */
class Scheduler(executor: Any?, backendRegistry: Any?, workScheduler: Any?, eventStore: Any?, guard: Any?) : Provider<Any?> {
    private val factory = DefaultScheduler_Factory.create(
        executor as Provider<Executor>, backendRegistry as Provider<BackendRegistry>,
        workScheduler as Provider<WorkScheduler>, eventStore as Provider<EventStore>, guard as Provider<SynchronizationGuard>,
    )

    override fun get(): Any? = factory.get()
}
