/*
 * Scans camera frames for barcodes. Each frame's media image and its rotation become an ML Kit
 * input for scanner. The barcodes found go to a new QrCodeClickHandler(activity, 2) for that
 * frame. The frame is closed when the scan task completes, whether it succeeded or failed.
 */
package androidx.camera.camera2.interop

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import app.qrcode.ui.QrCodeClickHandler
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage
import pt.keymaster.fo.qrcode.QrCodeActivity

/**
 * Frame analyzer chosen by [kind] on the captured arguments [activity] and [scanner]. Kind 7
 * (the one the app creates, in DeferredAction kind 18) reads barcodes in QrCodeActivity's camera
 * frames with [scanner] and hands the list to QrCodeClickHandler.
 */
class BarcodeFrameAnalyzer(@JvmField val kind: Int, @JvmField val activity: Any?, @JvmField val scanner: Any?) : ImageAnalysis.Analyzer {

    /**
     * Both casts throw ClassCastException if the captured arguments are of other types.
     */
    override fun analyze(image: ImageProxy) {
        val activity = this.activity as QrCodeActivity
        val mediaImage = image.image
        // A frame with no media image is closed at once, because CameraX delivers no further
        // frames while one stays open.
        if (mediaImage == null) {
            image.close()
            return
        }
        // The frame is closed once the scan ends, so the camera can deliver the next one.
        (scanner as BarcodeScanner).process(InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees))
            .addOnSuccessListener(QrCodeClickHandler(activity, 2)::invoke)
            .addOnCompleteListener { image.close() }
    }
}
