/*
 * Runs one editor action chosen by kind. The back-press and cancel paths open the confirm dialog,
 * and the other kinds save, redo, undo or close the editor. Each branch first casts its argument,
 * so a wrong argument type throws ClassCastException before any work is done.
 */
package app.editor

import android.view.View
import androidx.activity.OnBackPressedCallback
import pt.keymaster.fo.media.editor.EditorFragment
import pt.keymaster.fo.media.main.MediaActivity

class EditorActionCallback(
    val fragment: EditorFragment,
    val kind: Int,
) : (Any) -> Unit {

    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                arg as OnBackPressedCallback
                val activity = fragment.requireActivity() as MediaActivity
                // Back presses are ignored while the activity shows its no-internet screen, so the
                // confirm dialog does not open over it.
                if (activity.isNoInternetVisible()) return
                fragment.showConfirmDialog()
            }
            1 -> {
                arg as View
                fragment.showConfirmDialog()
            }
            2 -> {
                arg as View
                fragment.saveEditedImage()
            }
            3 -> {
                arg as View
                // Redo: restores the most recently undone view or brush stroke.
                fragment.photoEditor.redo()
            }
            4 -> {
                arg as View
                // Undo: removes the most recently added view or brush stroke.
                fragment.photoEditor.undo()
            }
            else -> {
                // Any kind outside 0 to 4 lands here. EditorStateCollector binds kind 5 to the OK
                // button of its work-started dialog.
                arg as View
                fragment.dialog?.dismiss()
                fragment.requireActivity().finish()
            }
        }
    }
}
