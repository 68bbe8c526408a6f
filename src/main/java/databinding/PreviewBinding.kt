/*
 * Inflates the camera layout and collects its views into one binding; the companion's inflate
 * finds each view by id and passes them in constructor order.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import pt.keymaster.fo.R

/** Views of the photo camera screen (layout fragment_camera); rootLayout is the root. */
class PreviewBinding(
    val rootLayout: ConstraintLayout,
    val previewView: PreviewView,
    val flashButton: ImageButton,
    val torchButton: ImageButton,
    val captureButton: ImageButton,
    val zoomInButton: ImageButton,
    val zoomOutButton: ImageButton,
) : ViewBinding {
    override fun getRoot() = rootLayout

    /** The flash button under its view id, the name CameraFragment uses. */
    val light get() = flashButton

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PreviewBinding {
            // Inflated with attachToParent false, so the parent still supplies layout params, and
            // the attaching is done by hand below.
            val root = inflater.inflate(R.layout.fragment_camera, parent, false) as ConstraintLayout
            // With a null parent nothing is attached, even when attaching is asked for.
            if (attachToParent) parent?.addView(root)
            // Ids map to fields in this order: light becomes flashButton and torch becomes
            // torchButton.
            return PreviewBinding(
                root, root.findViewById(R.id.preview_view), root.findViewById(R.id.light),
                root.findViewById(R.id.torch), root.findViewById(R.id.capture_button),
                root.findViewById(R.id.zoom_in), root.findViewById(R.id.zoom_out),
            )
        }
    }
}
