// Stand-in: datatransport's Dagger factories, merged under shrunk names; kind picks the factory, and
// each hands on to the published one (time, event-store and backend modules of transport-runtime).
@file:Suppress("UNCHECKED_CAST")

package factories

import android.content.Context
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory
import javax.inject.Provider

/** 3: the context itself; 0: CreationContextFactory; 2: SchemaManager; 1: the package name. */
class IndexedFactory(input: Any?, kind: Int) : Provider<Any?> {
    private val factory: Provider<*> = when (kind) {
        3 -> InstanceFactory.create(input)
        0 -> CreationContextFactory_Factory.create(
            input as Provider<Context>, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(),
        )
        2 -> SchemaManager_Factory.create(
            input as Provider<Context>, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create(),
        )
        else -> EventStoreModule_PackageNameFactory.create(input as Provider<Context>)
    }

    override fun get(): Any? = factory.get()
}

/** 0: MetadataBackendRegistry (context, creation context); 1: SQLiteEventStore (schema, package name). */
class PairFactory(first: Any?, second: Any?, kind: Int) : Provider<Any?> {
    private val factory: Provider<*> = when (kind) {
        0 -> MetadataBackendRegistry_Factory.create(first as Provider<Context>, provider(second))
        else -> SQLiteEventStore_Factory.create(
            TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(),
            EventStoreModule_StoreConfigFactory.create(), provider(first), second as Provider<String>,
        )
    }

    override fun get(): Any? = factory.get()
}

/** Dagger's factories take typed providers; the merged callers hand them on untyped. */
internal fun <T> provider(value: Any?): Provider<T> = value as Provider<T>
