@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// Stand-in: kotlinx-coroutines' CancellableContinuationImpl under its shrunk name (resume mode first),
// handing on to the published class: prepare = initCancellability, getResult as it is.
package app.job

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class ResumableContinuation<T> private constructor(private val impl: CancellableContinuationImpl<T>) :
    CancellableContinuation<T> by impl {

    constructor(mode: Int, delegate: Continuation<T>) : this(CancellableContinuationImpl(delegate, mode))

    fun prepare() = impl.initCancellability()

    fun getResult(): Any? = impl.getResult()
}
