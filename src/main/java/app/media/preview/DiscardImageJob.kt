/*
 * Discards a capture: asks the file repository to dispose of the URI, then sets isExit in the
 * shared preview state.
 */
package app.media.preview

import android.net.Uri
import kotlinx.coroutines.flow.update

internal class DiscardImageJob(
    private val viewModel: PreviewViewModel,
    private val uri: Uri
) {
    suspend fun run() {
        viewModel.fileRepository.disposeUri(uri)
        viewModel.mutableUiState.update { currentState ->
            currentState.copy(
                isExit = true
            )
        }
    }
}
