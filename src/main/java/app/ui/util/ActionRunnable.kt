/*
 * Runs one short action, chosen by an integer code, on a target held as Any, so a single Runnable
 * class can be posted for many unrelated callbacks. Kind 15 prepares QR camera capture by creating
 * an executor, enabling the capture button, and then waiting on the camera provider future. The
 * file-level suppression lets this code call members that Kotlin visibility would otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.util

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.room.InvalidationTracker
import app.media2.ClickBinder
import callback.OnSuccessWrapper
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.timepicker.e
import java.io.ByteArrayInputStream
import java.util.concurrent.Executors
import k.D_2
import l0.j
import m0.h
import pt.keymaster.fo.qrcode.QrCodeActivity
import app.qrcode.ui.QrCodeClickHandler
import x.k_2

/**
 * Runnable que executa uma de várias acções curtas, escolhida por [kind].
 *
 * @property target Objeto sobre o qual a acção é aplicada.
 * @property kind Código da acção a executar.
 */
class ActionRunnable(private val target: Any, private val kind: Int) : Runnable {

    /**
     * Dispatches on kind; a kind without a branch does nothing. A target of the wrong type throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            // Clears the pressed state after an invalidate, so the button drops its pressed look.
            0 -> { (target as ImageButton).run { invalidate(); isPressed = false } }
            1 -> (target as CameraStateRegistry.OnOpenAvailableListener).onOpenAvailable()
            2 -> (target as CameraStateRegistry.OnConfigureAvailableListener).onConfigureAvailable()
            7 -> (target as InvalidationTracker).onAutoCloseCallback()
            13 -> (target as e).a()
            15 -> {
                val activity = target as QrCodeActivity
                activity.executor = Executors.newSingleThreadExecutor()
                // The capture button is enabled and given its click handler before the camera
                // provider is ready.
                activity.binding.cameraCaptureButton.run {
                    isEnabled = true
                    ClickBinder.bind(this, QrCodeClickHandler(activity, 1))
                }
                // getInstance returns a future. The listener runs on the main thread once the
                // provider resolves, and hands both the activity and that future to DeferredAction
                // with code 18.
                ProcessCameraProvider.getInstance(activity).let { f ->
                    f.addListener(
                        androidx.camera.core.impl.utils.DeferredAction(18, activity, f),
                        ContextCompat.getMainExecutor(activity)
                    )
                }
            }
            16 -> (target as CarouselLayoutManager).requestLayout()
            19 -> k_2.b(target as ByteArrayInputStream)
            20 -> (target as D_2).c()
            21 -> (target as j).run {
                // Besides the cast of target, d must also be an h, or this branch throws
                // ClassCastException.
                val wrappedCallback = OnSuccessWrapper(this, 28)
                (d as h).o(wrappedCallback)
            }
            // The !! throws NullPointerException if the context has no InputMethodManager.
            // SHOW_IMPLICIT makes this an implicit keyboard request.
            22 -> (target as View).let { v ->
                ContextCompat.getSystemService<InputMethodManager>(v.context, InputMethodManager::class.java)!!
                    .showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
            }
            24 -> (target as z1.d).t(true)
            25 -> (target as z1.j).run {
                // The popup state is read once, so t and m receive the same value.
                val hasFocus = h.isPopupShowing()
                t(hasFocus)
                m = hasFocus
            }
        }
    }
}
