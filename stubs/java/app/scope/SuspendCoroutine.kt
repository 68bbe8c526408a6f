// Stand-in: kotlinx-coroutines' internal ScopeCoroutine under its shrunk name, the continuation that
// takes a finished block's result as its new state (process = makeCompletingOnce).
package app.scope

import kotlin.coroutines.Continuation

abstract class SuspendCoroutine<T> : Continuation<T> {
    abstract fun process(state: Any?): Any?
}
