package app.media.preview

import androidx.lifecycle.ViewModel
import androidx.work.WorkManager
import app.media3.BitmapLoader
import app.media3.FileDisposer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import pt.keymaster.fo.media.preview.PreviewUiState

internal class PreviewViewModel(
    val fileRepository: FileDisposer,
    val bitmapRepository: BitmapLoader,
    val workManager: WorkManager
): ViewModel() {

    /**
     * The initial state is positional, so the argument order must follow the PreviewUiState
     * constructor.
     */
    val mutableUiState = MutableStateFlow(
        PreviewUiState(false, false, null, false, false, false, 0.0f, null)
    )
    /**
     * Read-only view for the UI. Jobs write through mutableUiState.
     */
    val uiState = mutableUiState
        .asStateFlow()

}
