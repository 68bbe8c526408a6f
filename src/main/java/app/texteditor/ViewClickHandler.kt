/*
 * Acts as a click callback whose action depends on kind. With 0 it runs a no-argument function.
 * With 1 it passes the clicked view to a one-argument function. Any other value closes and applies
 * a TextEditorDialog. The runtime type of target must match kind, because each branch casts it.
 */
package app.texteditor

import android.text.TextUtils
import android.view.View
import app.R
import app.binding.CaptureBinding
import app.editor.TextEditorDialog
import ja.burhanrashid52.photoeditor.TextStyleBuilder
import java.util.LinkedHashMap
import pt.keymaster.fo.media.editor.EditorFragment

class ViewClickHandler(
        private val target: Any,
        private val kind: Int
        ) : (android.view.View) -> Unit { // click dispatcher
    override fun invoke(view: android.view.View) {
        when (kind) {
            0 -> (target as Function0<Unit>).invoke()

            1 -> (target as Function1<View, Unit>).invoke(view)

            else -> {
                val dialog = target as TextEditorDialog
                val inputMethodManager = dialog.inputMethodManager
                // The keyboard is hidden and the dialog dismissed before the text is checked, so
                // the dialog closes even when nothing was typed.
                inputMethodManager!!.hideSoftInputFromWindow(view.windowToken, 0)
                dialog.dismiss()
                val edit = dialog.editText
                val text = edit!!.text.toString()
                // Empty text adds nothing and leaves the status text unchanged.
                if (!TextUtils.isEmpty(text)) {
                    val editorHolder = dialog.editorHolder
                    // With no editor holder, the typed text is dropped once the dialog has closed.
                    if (editorHolder != null) {
                        val selectedColor = dialog.selectedColor
                        // The only style is the selected colour, which is given to the builder
                        // through its values map.
                        val map = LinkedHashMap<TextStyleBuilder.TextStyle, Any>()
                        map[TextStyleBuilder.TextStyle.COLOR] = selectedColor
                        if (text != null) {
                            (editorHolder.second as EditorFragment).photoEditor
                                .addText(text, TextStyleBuilder().also { it.values.putAll(map) })
                        }
                        (editorHolder.first as CaptureBinding).statusText
                            .setText(R.string.single_photo_save)
                    }
                }
            }
        }
    }
}
