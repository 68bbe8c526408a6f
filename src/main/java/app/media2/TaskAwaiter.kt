/*
 * Suspends until a Task completes, returning its result or throwing its exception. An already
 * complete task is answered at once, and a cancelled one throws CancellationException. Otherwise a
 * TaskListener wrapping the continuation, run on ImmediateExecutor, is queued on the PendingTask
 * and flushListeners is called.
 */
package app.media2

import app.qrcode.usecase.QrCodeUploadUseCase
import app.executor.ImmediateExecutor
import app.job.ResumableContinuation
import app.tasks.PendingTask
import com.google.android.gms.tasks.Task
import app.tasks.TaskListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun Task<*>.awaitTask(): Any? {
    if (isComplete) {
        val e = exception
        return if (e == null) {
            // Assumes every Task is a PendingTask; any other type throws ClassCastException.
            if ((this as PendingTask<*>).cancelled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val continuation = ResumableContinuation(1, uCont.intercepted())
        continuation.prepare()
        // Register a completion listener that resumes the continuation.
        val pendingTask = this as PendingTask<*>
        val listener = TaskListener(ImmediateExecutor.INSTANCE, QrCodeUploadUseCase(continuation))
        pendingTask.listenerQueue.enqueue(listener)
        pendingTask.flushListeners()
        // Under the suspendCoroutineUninterceptedOrReturn contract, this must be
        // COROUTINE_SUSPENDED or the final value.
        continuation.getResult()
    }
}
