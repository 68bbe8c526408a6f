/*
 * Passes each UI state to the fragment only while its view is at least STARTED, and resumes with
 * the latest state.
 */
package app.editor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import pt.keymaster.fo.media.editor.EditorFragment

suspend fun observeUiState(fragment: EditorFragment) {
    fragment.viewModel.uiStateFlow.flowWithLifecycle(fragment.viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
        .collect {
            fragment.handleNewState(it)
        }
}
