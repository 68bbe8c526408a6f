/*
 * Continuation that hands control back to UploadImageEditedWorker.doWork on each resume, extending
 * the library-internal ContinuationImpl reachable through the file suppressions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package uploadwork

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

import pt.keymaster.fo.media.work.UploadImageEditedWorker

// Saved state of a suspended UploadImageEditedWorker.doWork call.
@Suppress("EXPOSED_SUPER_CLASS")
class EditedImageWorkContinuation(val worker: UploadImageEditedWorker, continuation: Continuation<Any?>?) :
    ContinuationImpl(continuation) {
    /**
     * Starts as success(null) and is overwritten by each resume before doWork runs.
     */
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var refName: UploadImageEditedWorker? = null
    var refId: Any? = null
    var refFileDiff: Any? = null
	
	var refItemId: Any? = null
	var refJobId: String? = null
	
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        label = label or Int.MIN_VALUE
        // Returns doWork's value directly, or the suspension marker if it suspends again.
        return worker::doWork.startCoroutineUninterceptedOrReturn(this)
    }
}
