package androidx.camera.camera2.interop

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import app.qrcode.ui.QrCodeClickHandler
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage
import pt.keymaster.fo.qrcode.QrCodeActivity

/**
 * The QR scanner's frame analyzer (kind 7): each camera frame goes to the barcode scanner, the
 * barcodes found go to the screen's result handler, and the frame is closed when the scan ends.
 */
class e(@JvmField val kind: Int, private val activity: QrCodeActivity, private val client: BarcodeScanner) :
    ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        val frame = image.image
        if (frame == null) {
            image.close()
            return
        }
        client.process(InputImage.fromMediaImage(frame, image.imageInfo.rotationDegrees))
            .addOnSuccessListener { barcodes -> QrCodeClickHandler(activity, 2).invoke(barcodes) }
            .addOnCompleteListener { image.close() }
    }
}
