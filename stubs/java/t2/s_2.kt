// Stand-in: kotlinx-coroutines' internal ScopeCoroutine under its shrunk name: the job of a scope,
// with the handle to its parent that o2.r0_2.l reads.
package t2

abstract class s_2 {
    @Volatile
    @JvmField
    var parentHandle: Any? = null
}
