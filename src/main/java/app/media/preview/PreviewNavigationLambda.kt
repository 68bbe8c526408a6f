package app.media.preview

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import pt.keymaster.fo.media.preview.PreviewFragment
import pt.keymaster.fo.media.preview.PreviewUiState

class PreviewNavigationLambda(
    private val fragment: PreviewFragment,
    private val uiState: PreviewUiState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Launched only for a state that holds a rotated bitmap.
        checkNotNull(uiState.rotatedBitmap)
        // Opens the editor with the rotated bitmap and its file from the current state; the other
        // values come straight from the preview's arguments.
        fragment.findNavController().navigate(
            ToEditorDirections(
                fragment.args.workId, uiState.rotatedBitmap.bitmap, uiState.rotatedBitmap.file,
                fragment.args.isFromGallery, fragment.args.photoQuality, fragment.args.workTitle, fragment.args.applyTo
            )
        )
        // The bitmap is handed on once, so returning from the editor does not open it again.
        fragment.viewModel.mutableUiState.update { it.copy(rotatedBitmap = null) }
    }
}
