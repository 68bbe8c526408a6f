@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

// Stand-in: kotlinx-coroutines' CancellableContinuationImpl under its shrunk name (resume mode first),
// with prepare = initCancellability; getResult is the published class's own.
package app.job

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuationImpl

class ResumableContinuation<T>(mode: Int, delegate: Continuation<T>) : CancellableContinuationImpl<T>(delegate, mode) {
    fun prepare() = initCancellability()
}
