// Stand-in: datatransport's generated runtime component and its remaining factories under shrunk
// names: the component's providers, the executor, and the work scheduler / TransportRuntime factory
// (kind 1 / 0), handing on to transport-runtime's published factories.
@file:Suppress("UNCHECKED_CAST")

package runtime

import android.content.Context
import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory
import com.google.android.datatransport.runtime.TransportRuntime_Factory
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory
import com.google.android.datatransport.runtime.scheduling.Scheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory
import java.util.concurrent.Executor
import javax.inject.Provider

/**
 * Every provider starts null and no code here sets it, whereas a Dagger-generated component fills
 * its providers when it is constructed.
 */
class RuntimeComponent {
    var defaultSource: Provider<*>? = null
    var contextFactory: Provider<*>? = null
    var firstSource: Provider<*>? = null
    var secondFactory: Provider<*>? = null
    var secondSource: Provider<*>? = null
    var rootSource: Provider<*>? = null
}

object DefaultFactory {
    @JvmField
    val instance: Provider<Executor> = ExecutionModule_ExecutorFactory.create()
}

class TripleFactory(first: Any?, second: Any?, third: Any?, kind: Int) : Provider<Any?> {
    private val factory: Provider<*> = when (kind) {
        1 -> SchedulingModule_WorkSchedulerFactory.create(
            first as Provider<Context>, second as Provider<EventStore>, third as Provider<SchedulerConfig>,
            TimeModule_UptimeClockFactory.create(),
        )
        else -> TransportRuntime_Factory.create(
            TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(),
            first as Provider<Scheduler>, second as Provider<Uploader>, third as Provider<WorkInitializer>,
        )
    }

    override fun get(): Any? = factory.get()
}
