/*
 * Hilt-injected view model holding the preview screen's state and handing each action to a small
 * job object. The jobs receive this instance and write through the public mutableUiState, while
 * observers read uiState, a read-only view of the same flow.
 */
package app.media.preview

import android.net.Uri
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.work.WorkManager
import app.media3.BitmapLoader
import app.media3.FileDisposer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import pt.keymaster.fo.media.preview.PreviewUiState

@HiltViewModel
class PreviewViewModel @Inject constructor(
    val fileRepository: FileDisposer,
    val bitmapRepository: BitmapLoader,
    val workManager: WorkManager
): ViewModel() {

    /**
     * Arguments are positional, so their order must match PreviewUiState's constructor.
     */
    val mutableUiState = MutableStateFlow(
        PreviewUiState(false, false, null, false, false, false, 0.0f, null)
    )
    val uiState = mutableUiState
        .asStateFlow()

    /**
     * Each action suspends until its job finishes, so callers must run them from a coroutine.
     */
    suspend fun discardCapture(uri: Uri) = DiscardImageJob(this, uri).run()

    suspend fun editCapture(uri: Uri) = LoadPreviewJob(this, uri).run()

    suspend fun uploadPhoto(quality: Int, uri: Uri, workId: String, workTitle: String?, applyTo: String?) =
        EnqueuePhotoUploadJob(workId, quality, uri, workTitle, applyTo, this).run()

    suspend fun uploadVideo(quality: Int, uri: Uri, workId: String, workTitle: String?, applyTo: String?, isFromGallery: Boolean) =
        EnqueueVideoUploadJob(workId, quality, uri, workTitle, applyTo, isFromGallery, this).run()

}
