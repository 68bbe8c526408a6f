/*
 * Starts block on receiver without dispatching and feeds its immediate outcome to
 * coroutine.process. It then turns the resulting state into a suspend-function return:
 * COROUTINE_SUSPENDED while pending, a thrown exception on failure, otherwise the unwrapped value.
 */
package app.media2

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import app.job.FailureResult
import app.job.JobStates
import app.scope.SuspendCoroutine

fun <T> runCoroutine(
    coroutine: SuspendCoroutine<T>,
    receiver: SuspendCoroutine<T>,
    block: suspend SuspendCoroutine<T>.() -> T,
): Any? {
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (exception: Throwable) {
        // A synchronous throw becomes a FailureResult, so it passes through process like any other
        // outcome.
        FailureResult(false, exception)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.process(result)
    // Still waiting for completion: report suspension to the caller.
    if (state === JobStates.PENDING_STATE) return COROUTINE_SUSPENDED
    if (state is FailureResult) throw state.exception
    return JobStates.unwrapState(state)
}
