/*
 * Implements four unrelated callback roles in one class around a single held object. Each method
 * casts that object to the type its role expects, so the constructor used decides which methods
 * can run, and calling any other throws ClassCastException. The roles range from a suspending
 * upload and a one-way binder call to window-inset handling and resuming a coroutine from a Task.
 */
package app.qrcode.usecase

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import domain.autodata.AutoDataSubmitter
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import app.diagnostics.CompanyStore
import app.diagnostics.LoginTokenStore
import app.qrcode.usecase.k_2
import app.qrcode.usecase.l_2
import kotlinx.coroutines.CancellableContinuation
import media.download.ContentParams

// One class serving several roles; the held object depends on the role it was built for.
class QrCodeUploadUseCase(val autoDataSubmitter: Any) :
    OnApplyWindowInsetsListener, BaseGmsClient.BaseConnectionCallbacks, OnCompleteListener<Any?>, RemoteCall<z0.c_2, TaskCompletionSource<Void?>> {

    /**
     * All three typed constructors only fix the argument type; each stores it unchanged as
     * autoDataSubmitter.
     */
    constructor(companyRepository: CompanyStore) : this(companyRepository as Any)

    constructor(loginRepository: LoginTokenStore) : this(loginRepository as Any)

    constructor(generalRepository: AutoDataSubmitter) : this(generalRepository as Any)

    /**
     * Works only for an instance built from AutoDataSubmitter; passes workId, itemId and data
     * through and returns sendAutoData's Result unchanged.
     */
    suspend fun sendRequest(contentParams: ContentParams): Result<Any?> {
        return (autoDataSubmitter as AutoDataSubmitter).sendAutoData(
            contentParams.workId,
            contentParams.itemId,
            contentParams.data
        )
    }

    /**
     * Forwards the suspension reason unchanged to the held ConnectionCallbacks.
     */
    override fun onConnectionSuspended(reason: Int) {
        (autoDataSubmitter as ConnectionCallbacks).onConnectionSuspended(reason)
    }

    // Sends the telemetry data to the remote service as a one-way call.
    override fun accept(client: z0.c_2, source: TaskCompletionSource<Void?>) {
        val service = client.r() as z0.a_2
        val parcel = Parcel.obtain()
        // The interface token goes first, ahead of the held TelemetryData written by N0.a_2.c.
        parcel.writeInterfaceToken(service.c)
        N0.a_2.c(parcel, autoDataSubmitter as TelemetryData)
        try {
            // FLAG_ONEWAY makes the binder call one-way, so no reply parcel is passed and the call does
            // not wait for the remote side.
            service.b_2.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // Recycling in finally returns the parcel to the pool even if transact throws; in that
            // case source is not completed here.
            parcel.recycle()
        }
        source.setResult(null)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = autoDataSubmitter as l_2
        val previousCallback = dialog.h
        // Any earlier callback is removed from the held l_2's a.W list first, so repeated inset
        // changes leave one callback from this object there.
        if (previousCallback != null) {
            dialog.a.W.remove(previousCallback)
        }
        if (insets != null) {
            val callback = k_2(dialog.d, insets)
            dialog.h = callback
            callback.e(dialog.window)
            val behavior = dialog.a
            val current = dialog.h
            val callbacks = behavior.W
            if (!callbacks.contains(current)) {
                callbacks.add(current)
            }
        }
        return insets
    }

    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        // The exception is checked before cancellation, so a failed task always resumes with
        // failure; a cancelled one cancels the continuation with no cause, and otherwise its
        // result resumes it.
        if (exception == null) {
            if (task.isCanceled) {
                (autoDataSubmitter as CancellableContinuation<Any?>).cancel(null)
            } else {
                (autoDataSubmitter as CancellableContinuation<Any?>).resumeWith(Result.success(task.result))
            }
        } else {
            (autoDataSubmitter as CancellableContinuation<Any?>).resumeWith(Result.failure(exception))
        }
    }

    /**
     * Forwards the hint, which may be null, to the held ConnectionCallbacks.
     */
    override fun onConnected(connectionHint: Bundle?) {
        (autoDataSubmitter as ConnectionCallbacks).onConnected(connectionHint)
    }
}
