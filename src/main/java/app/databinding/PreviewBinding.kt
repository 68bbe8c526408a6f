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
    override fun getRoot() = rootView
}
