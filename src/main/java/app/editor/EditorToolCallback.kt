/*
 * Switches the photo editor into the tool chosen by kind. Kinds 0 and 1 select the brush eraser,
 * kind 2 opens a text entry dialog, and any other kind enters shape drawing and shows the shape
 * sheet. The title text changes to match the mode.
 */
package app.editor

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.binding.CaptureBinding
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder
import com.google.android.gms.internal.measurement.PairHolder
import pt.keymaster.fo.media.editor.EditorFragment

class EditorToolCallback(
    val fragment: EditorFragment,
    val binding: CaptureBinding,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        // The cast comes before the when, so every kind throws ClassCastException unless it is
        // given a View.
        arg as View
        when (kind) {

            0 -> {
                fragment.photoEditor.brushEraser()
                binding.titleText.setText(pt.keymaster.fo.media.R.string.editor_mode_text)
            }
            1 -> {
                fragment.photoEditor.brushEraser()
                binding.titleText.setText(pt.keymaster.fo.media.R.string.editor_mode_text)
            }
            2 -> {
                val colorCode = ContextCompat.getColor(
                    fragment.requireContext(),
                    pt.keymaster.fo.media.R.color.warning,
                )
                val bundle = Bundle()
                // The dialog opens with empty text and the warning colour, passed under the
                // extra_input_text and extra_color_code keys.
                bundle.putString("extra_input_text", "")
                bundle.putInt("extra_color_code", colorCode)
                val textEditorDialog = TextEditorDialog()
                textEditorDialog.arguments = bundle
                textEditorDialog.show(fragment.parentFragmentManager, TextEditorDialog.TAG)
                textEditorDialog.listener = PairHolder(23, binding, fragment)
            }
            else -> {
                fragment.photoEditor.setBrushDrawingMode(true)
                // A new ShapeBuilder is stored on the fragment and given to photoEditor, so the
                // fragment and the editor share the same builder instance.
                fragment.shapeBuilder = ShapeBuilder()
                fragment.photoEditor.setShape(fragment.shapeBuilder)
                binding.titleText.setText(pt.keymaster.fo.media.R.string.editor_mode_shape)
                // Showing a fragment that is already added throws IllegalStateException, so the
                // sheet is shown only when it is not already added.
                if (!fragment.shapeBSFragment.isAdded) {
                    fragment.shapeBSFragment.show(
                        fragment.parentFragmentManager,
                        fragment.shapeBSFragment.tag,
                    )
                }
            }
        }
    }
}
