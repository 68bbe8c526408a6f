// Stand-in: datatransport's Uploader and WorkInitializer factories under shrunk names, handing on to
// transport-runtime's published factories.
@file:Suppress("UNCHECKED_CAST")

package work

import android.content.Context
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory
import java.util.concurrent.Executor
import javax.inject.Provider

/**
 * Unlike the typed Uploader_Factory.create, this takes Any? arguments and fixes both clocks to
 * TimeModule's event and uptime factories: a non-Provider throws ClassCastException here, while a
 * wrongly typed Provider fails only when used.
 */
class PrimaryTask(
    context: Any?, backendRegistry: Any?, eventStore: Any?, workScheduler: Any?, executor: Any?, guard: Any?, healthStore: Any?,
) : Provider<Any?> {
    private val factory = Uploader_Factory.create(
        context as Provider<Context>, backendRegistry as Provider<BackendRegistry>, eventStore as Provider<EventStore>,
        workScheduler as Provider<WorkScheduler>, executor as Provider<Executor>, guard as Provider<SynchronizationGuard>,
        TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), healthStore as Provider<ClientHealthMetricsStore>,
    )

    override fun get(): Any? = factory.get()
}

class SecondaryTask(executor: Any?, eventStore: Any?, workScheduler: Any?, guard: Any?) : Provider<Any?> {
    private val factory = WorkInitializer_Factory.create(
        executor as Provider<Executor>, eventStore as Provider<EventStore>,
        workScheduler as Provider<WorkScheduler>, guard as Provider<SynchronizationGuard>,
    )

    override fun get(): Any? = factory.get()
}
