// Stand-in: kotlinx-coroutines' job types under their shrunk names: l0_2 is the published Job and
// k0_2.c its context key; k_2 (ChildHandle, internal API) and r0_2.l (the parent-handle field
// updater) are written here over t2.s_2's parent handle.
package o2

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.CoroutineContext

typealias l0_2 = kotlinx.coroutines.Job

object k0_2 {
    @JvmField
    val c: CoroutineContext.Key<l0_2> = kotlinx.coroutines.Job
}

interface k_2 {
    val parent: l0_2?
}

object r0_2 {
    @JvmField
    val l: AtomicReferenceFieldUpdater<t2.s_2, Any?> =
        AtomicReferenceFieldUpdater.newUpdater(t2.s_2::class.java, Any::class.java, "parentHandle")
}
