/*
 * Collects the view model's UI state only while the fragment's view lifecycle is at least STARTED,
 * stopping below it and restarting on return, and passes each state to an EditorStateCollector
 * built with the value 2.
 */
package app.media.preview

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import app.editor.EditorStateCollector
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.preview.PreviewFragment

class FlowCollectLambda(
    private val fragment: PreviewFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.uiState
            .flowWithLifecycle(fragment.viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
            .collect(EditorStateCollector(fragment, 2))
    }
}
