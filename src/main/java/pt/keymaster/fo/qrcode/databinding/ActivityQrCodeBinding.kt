/*
 * Inflates the QR layout and gathers its four views; aliases give the capture button two more
 * names.
 */
package pt.keymaster.fo.qrcode.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import pt.keymaster.fo.R

/** View binding of res/layout/activity_qr_code.xml. */
class ActivityQrCodeBinding(
    private val rootView: ConstraintLayout,
    val previewView: PreviewView,
    val previewImage: ImageView,
    val check: ImageView,
    val cameraCaptureButton: ImageButton
) : ViewBinding {

    /**
     * Returns the root ConstraintLayout as a plain View.
     */
    override fun getRoot(): View = rootView

    // The capture button under the names that the QR state and click handlers use.
    val captureButton get() = cameraCaptureButton
    /**
     * Both aliases return the same ImageButton as cameraCaptureButton.
     */
    val actionButton get() = cameraCaptureButton

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityQrCodeBinding {
            // Inflated with no parent, so the root's layout_ attributes get no parent LayoutParams
            // here.
            val root = inflater.inflate(R.layout.activity_qr_code, null, false) as ConstraintLayout
            // The views are passed in constructor order.
            return ActivityQrCodeBinding(
                root,
                root.findViewById(R.id.preview_view),
                root.findViewById(R.id.preview_image),
                root.findViewById(R.id.check),
                root.findViewById(R.id.camera_capture_button)
            )
        }
    }
}
