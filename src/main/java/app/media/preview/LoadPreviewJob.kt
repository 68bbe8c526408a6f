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
        // Success sets rotatedBitmap. A failure sets isError instead; either clears isLoading, and
        // the exception is not kept.
        if (loadResult.isSuccess) {
            viewModel.mutableUiState.update { currentState ->
                currentState.copy(
                    isLoading = false, rotatedBitmap = loadResult.getOrThrow()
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
