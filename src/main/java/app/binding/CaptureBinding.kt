/*
 * Holds the editor screen's views and exposes some of them again under the names their readers
 * use. Each alias is a getter that returns the same view, not a second view.
 */
package app.binding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import ja.burhanrashid52.photoeditor.PhotoEditorView

/**
 * Views of the editor layout (fragment_editor), looked up by EditorFragment. The state collector
 * and the tools read some of them under their own names, given below.
 */
class CaptureBinding(
    private val rootView: ConstraintLayout,
    val brush: ImageView,
    val label: TextView,
    val editor: PhotoEditorView,
    val eraser: ImageView,
    val redo: ImageView,
    val revert: MaterialButton,
    val save: MaterialButton,
    val text: ImageView,
    val undo: ImageView,
) : ViewBinding {
    /**
     * titleText and statusText are one TextView, so text set through either replaces the other's.
     */
    val titleText: TextView get() = label
    val statusText: TextView get() = label
    val brushButton: ImageView get() = brush
    /**
     * The shape button is the eraser view.
     */
    val shapeButton: ImageView get() = eraser
    val textButton: ImageView get() = text
    val undoButton: ImageView get() = undo
    val redoButton: ImageView get() = redo
    val saveButton: MaterialButton get() = save
    /**
     * Cancel is the revert button.
     */
    val cancelButton: MaterialButton get() = revert

    override fun getRoot(): ConstraintLayout = rootView
}
