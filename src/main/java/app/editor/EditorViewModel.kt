/*
 * Holds the editor screen's UI state and turns a saved edit into background upload work. uiState
 * is public and mutable so fragment-side helpers can write to it directly, while observers read
 * uiStateFlow, a read-only view of the same flow. uploadImageEdited queues one upload job,
 * disposes of the original file, then marks the work as started.
 */
package app.editor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.media3.FileDisposer
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.editor.EditorUiState
import pt.keymaster.fo.media.work.UploadImageEditedWorker

@HiltViewModel
class EditorViewModel @Inject constructor(private val fileRepository: FileDisposer, private val workManager: WorkManager) : ViewModel() {

    /**
     * Starts with all flags false and the last field null.
     */
    val uiState: MutableStateFlow<EditorUiState> = MutableStateFlow(EditorUiState(false, false, false, false, false, null))
    val uiStateFlow = uiState.asStateFlow()

    fun uploadImageEdited(file: File, workId: String, originalFile: File, workTitle: String?, applyTo: String?) {
        viewModelScope.launch {
            // The job is held back until a network connection is available.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // The worker receives a path rather than the File itself. A null title or applyTo is
            // stored as a null entry.
            val data = workDataOf(
                "work_id" to workId,
                "file_path" to file.path,
                "work_title" to workTitle,
                "apply_to" to applyTo,
            )
            // Runs expedited when quota allows; otherwise it falls back to ordinary work instead
            // of failing.
            val request = OneTimeWorkRequest.Builder(UploadImageEditedWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setConstraints(constraints)
                .setInputData(data)
                .build()
            // No unique work name is used, so two calls queue two separate uploads.
            workManager.enqueue(request)
            // The original capture is no longer needed once the edited copy is queued for upload
            fileRepository.dispose(originalFile)
            // workStarted marks the request as queued, not the upload as finished.
            uiState.update { it.copy(workStarted = true, isSending = false) }
        }
    }
}
