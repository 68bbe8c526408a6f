/*
 * Resume point for UploadVideoFromCameraWorker.doWork, built on the library-internal
 * ContinuationImpl that the suppressions at the top make reachable; each resume calls doWork again
 * with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package uploadwork

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker

// Saved state of a suspended UploadVideoFromCameraWorker.doWork call.
@Suppress("EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE")
class CameraVideoWorkContinuation(val worker: UploadVideoFromCameraWorker, continuation: Continuation<Any?>?) :
    ContinuationImpl(continuation) {
    /**
     * Besides result and label, which invokeSuspend sets, these fields keep their null or 0
     * defaults unless set from outside; nothing in this class reads them.
     */
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var refName: UploadVideoFromCameraWorker? = null
    var refId: Comparable<*>? = null
    var refFileDiff: Comparable<*>? = null
    var stringRef: String? = null
    var stringRef2: String? = null
    var veryRef: Ref.ObjectRef<*>? = null
    var veryRef2: Ref.ObjectRef<*>? = null
    var label2: Int = 0
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        // OR with Int.MIN_VALUE leaves the low bits intact: label 1 becomes 0x80000001.
        label = label or Int.MIN_VALUE
        return worker::doWork.startCoroutineUninterceptedOrReturn(this)
    }
}
