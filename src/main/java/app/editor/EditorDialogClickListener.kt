/*
 * Handles the editor's confirm dialog buttons by kind. Kind 0 saves the edited image; any other
 * kind deletes the file from the navigation arguments and asks the screen to exit.
 */
package app.editor

import android.content.DialogInterface
import app.media3.FileDisposer
import kotlinx.coroutines.flow.update
import pt.keymaster.fo.media.editor.EditorFragment

class EditorDialogClickListener(
    val fragment: EditorFragment,
    val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(d: DialogInterface, w: Int) {
        when (kind) {
            0 -> {
                fragment.saveEditedImage()
                d.dismiss()
            }
            else -> {
                val viewModel = fragment.viewModel
                val file = fragment.navArgs.file
                FileDisposer(fragment.requireContext()).deleteFile(file)
                // Setting isExit makes EditorStateCollector kind 0 finish the activity when it
                // collects this state.
                viewModel.uiState.update { it.copy(isExit = true) }
                d.dismiss()
            }
        }
    }
}
