/*
 * Holds the preview screen's views; the aliases below are getters over the same view objects.
 */
package app.databinding

import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton

/** Views of the preview screen (layout fragment_preview); kind 2 is that layout's binding kind. */
class PreviewBinding(
    private val rootView: ConstraintLayout,
    val cutoutSafeArea: ConstraintLayout,
    val flip: MaterialButton,
    val imageViewer: ImageView,
    val retry: MaterialButton,
    val send: MaterialButton,
    val videoViewer: VideoView,
    val kind: Int,
) : ViewBinding {
    /**
     * getRoot returns the layout that the binding was built from.
     */
    override fun getRoot() = rootView

    // The same views under the names that the state collector and the click listener use; the
    // preview has no cancel button, and flip is the third control that a send disables.
    val sendButton get() = send
    val retryButton get() = retry
    /**
     * cancelButton is the flip button, so disabling the cancel control disables flip.
     */
    val cancelButton get() = flip
    val videoView get() = videoViewer
}
