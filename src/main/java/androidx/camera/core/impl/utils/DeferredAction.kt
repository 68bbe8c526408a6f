/*
 * Finishes work handed over as two captured arguments. Kind 18 waits on the camera provider
 * future, stores the provider on QrCodeActivity and binds a back-camera preview. It then swaps the
 * activity's image analysis for a new one that feeds a BarcodeFrameAnalyzer, and binds that to the
 * same camera. The analysis setup reads the provider back from the activity, so storing it has to
 * come first. Any other kind tells JobInfoSchedulerService that the job in second is done and
 * needs no reschedule.
 */
package androidx.camera.core.impl.utils

import android.app.job.JobParameters
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import androidx.camera.camera2.interop.BarcodeFrameAnalyzer
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.common.util.concurrent.ListenableFuture
import pt.keymaster.fo.qrcode.QrCodeActivity

/**
 * Runs one of several deferred actions, selected by [kind], on the two captured arguments [first] and [second].
 */
class DeferredAction(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {

    /**
     * Each kind casts first and second to fixed types, so a kind paired with other argument
     * types throws ClassCastException when it runs.
     */
    override fun run() {
        // Only 18 has its own branch; every other value, 7 included, takes the job branch.
        when (kind) {
            18 -> {
                // get() blocks until the future completes. The result is stored on the activity
                // before the null check, so a failed start leaves cameraProvider null.
                val provider = (second as ListenableFuture<*>).get() as ProcessCameraProvider?
                val activity = first as QrCodeActivity
                activity.cameraProvider = provider
                if (provider == null) {
                    // The exception leaves run(), so neither the preview nor the analysis is bound
                    // on this run.
                    throw IllegalStateException("Camera initialization failed.")
                }
                // A new Preview is built on each run, and also hands it back after connecting the
                // surface provider, so the preview view shows what the camera sees.
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(activity.binding.previewView.surfaceProvider)
                }
                try {
                    // A binding failure is only recorded, so the analysis setup below still runs.
                    provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview)
                } catch (exception: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
                // Each run creates a new scanner client with default options, and it goes only to
                // the new analyzer.
                val client = BarcodeScanning.getClient()
                // Read back from the activity, which has just received the non-null provider.
                val cameraProvider = activity.cameraProvider
                if (cameraProvider != null) {
                    // Unbinding the earlier analysis keeps a repeat run from binding a second
                    // analysis use case.
                    if (activity.imageAnalysis != null) {
                        cameraProvider.unbind(activity.imageAnalysis)
                    }
                    // Keep-only-latest drops frames that arrive while the analyzer still holds
                    // one, so each scan works on the newest frame instead of a backlog.
                    val builder = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    val metrics = DisplayMetrics()
                    // getDisplay returns null while the preview view is not attached to a window.
                    val display: Display? = activity.binding.previewView.display
                    // With no display the metrics stay 0 by 0. The ratio is then NaN, both
                    // comparisons are false, and 16:9 is chosen.
                    display?.getRealMetrics(metrics)
                    // Taking the larger side over the smaller makes the ratio the same in portrait
                    // and landscape: 2400 by 1080 also gives 2.222.
                    val widthPixels = metrics.widthPixels
                    val heightPixels = metrics.heightPixels
                    // Example: 1080 by 2400 gives 2.222. That is 0.889 from 4:3 and 0.444 from
                    // 16:9, so 16:9 is chosen.
                    val ratio = Math.max(widthPixels, heightPixels).toDouble() / Math.min(widthPixels, heightPixels)
                    // 4:3 or 16:9, whichever is closer to the screen's ratio
                    val aspectBuilder = builder.setTargetAspectRatio(
                        if (Math.abs(ratio - 1.3333333333333333) <= Math.abs(ratio - 1.7777777777777777)) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
                    )
                    // With no display, the target rotation falls back to ROTATION_0. The
                    // rotationDegrees that the analyzer passes to the scanner follow from this
                    // setting.
                    activity.imageAnalysis = aspectBuilder
                        .setTargetRotation(display?.rotation ?: Surface.ROTATION_0)
                        .build()
                    // The activity's single-thread executor hands frames to the analyzer one at a
                    // time, in order.
                    val service = activity.executor
                    activity.imageAnalysis?.setAnalyzer(service, BarcodeFrameAnalyzer(7, activity, client))
                    // This is the same back camera as the preview, so the analysis joins the
                    // preview on one camera.
                    val selector = CameraSelector.DEFAULT_BACK_CAMERA
                    try {
                        // As with the preview, a binding failure is recorded and not rethrown.
                        activity.cameraProvider!!.bindToLifecycle(activity, selector, activity.imageAnalysis)
                    } catch (exception: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                }
            }
            else -> (first as JobInfoSchedulerService).jobFinished(second as JobParameters, false)
        }
    }
}
