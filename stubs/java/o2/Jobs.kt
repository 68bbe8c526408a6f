// Stand-in: kotlinx-coroutines' internal job types under their shrunk names: k_2 (ChildHandle,
// internal API) and r0_2.l (the parent-handle field updater), written here over t2.s_2's parent handle.
package o2

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.Job

/**
 * Only parent is declared here, whereas kotlinx-coroutines' ChildHandle is also a DisposableHandle
 * and has childCancelled.
 */
interface k_2 {
    val parent: Job?
}

object r0_2 {
    @JvmField
    val l: AtomicReferenceFieldUpdater<t2.s_2, Any?> =
        AtomicReferenceFieldUpdater.newUpdater(t2.s_2::class.java, Any::class.java, "parentHandle")
}
