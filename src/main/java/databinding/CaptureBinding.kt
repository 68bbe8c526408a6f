/*
 * Holds the recording screen's views, gives ViewBinding the root, and exposes three of the views
 * under second names.
 */
package databinding

import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Views of the video capture screen (layout fragment_capture), looked up by CaptureFragment. */
class CaptureBinding(
    private val rootView: ConstraintLayout,
    val flipCamera: ImageButton,
    val recordButton: ImageButton,
    val counter: TextView,
    val light: ImageButton,
    val pause: ImageButton,
    val previewView: PreviewView,
    val stopButton: ImageButton,
    val zoomin: ImageButton,
    val zoomout: ImageButton,
) : ViewBinding {
    /**
     * The root is the ConstraintLayout given at construction.
     */
    override fun getRoot() = rootView

    // The names the capture helpers (CaptureClickHandler, CaptureEventListener, RecordingTimer) use.
    val torchButton get() = light
    /**
     * Each alias reads its field on every access and returns the same view.
     */
    val pauseResumeButton get() = pause
    val timerText get() = counter
}
