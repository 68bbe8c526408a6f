/*
 * Carries UploadImageFromGalleryWorker.doWork across suspensions; each invokeSuspend stores the
 * resume value and calls doWork again with this object, whose final result reaches the parent
 * continuation given at construction.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package uploadwork

import android.net.Uri
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

import pt.keymaster.fo.media.work.UploadImageFromGalleryWorker

// Saved state of a suspended UploadImageFromGalleryWorker.doWork call.
@Suppress("EXPOSED_SUPER_CLASS")
class GalleryImageWorkContinuation(val worker: UploadImageFromGalleryWorker, continuation: Continuation<Any?>?) :
    ContinuationImpl(continuation) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var refName: UploadImageFromGalleryWorker? = null
    /**
     * Slots with null or 0 defaults; this class never reads them.
     */
    var uriRef: Uri? = null
    var stringRef: String? = null
    var refId: Ref.ObjectRef<*>? = null
    var refName2: Ref.ObjectRef<*>? = null
    var stringRef2: String? = null
    var stringRef3: String? = null
    var stringRef4: String? = null
    var label2: Int = 0
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        result = `$result`
        // Only the sign bit changes: label 3 becomes 0x80000003, with the low bits unchanged.
        label = label or Int.MIN_VALUE
        return worker::doWork.startCoroutineUninterceptedOrReturn(this)
    }
}
