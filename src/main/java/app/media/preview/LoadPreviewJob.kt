package app.media.preview

import android.net.Uri
import kotlinx.coroutines.flow.update

internal class LoadPreviewJob(
    private val viewModel: PreviewViewModel,
    private val uri: Uri
) {
    suspend fun run() {
        // Loading is flagged before the suspending load, so progress shows while it runs.
        viewModel.mutableUiState.update { currentState ->
            currentState.copy(
                isLoading = true
            )
        }
        val loadResult = viewModel.bitmapRepository.loadBitmapAndFile(uri)
        // Success sets only bitmapAndFile. A failure clears isLoading and sets isError, and its
        // exception is not kept.
        if (loadResult.isSuccess) {
            viewModel.mutableUiState.update { currentState ->
                currentState.copy(
                    bitmapAndFile = loadResult.getOrThrow()
                )
            }
        } else {
            // update UI - error
            viewModel.mutableUiState.update { currentState ->
                currentState.copy(
                    isLoading = false,
                    isError = true
                )
            }
        }
    }
}
