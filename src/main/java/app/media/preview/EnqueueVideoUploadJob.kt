/*
 * Queues a one-time video upload with WorkManager, following the photo path but also passing
 * whether the source came from the gallery. The request needs a connected network and is expedited
 * where quota allows, otherwise it runs as normal work. After enqueueing, the shared preview state
 * records the video file type and sets workStarted.
 */
package app.media.preview

import android.net.Uri
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import kotlinx.coroutines.flow.update
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker

internal class EnqueueVideoUploadJob(
    private val workId: String,
    private val quality: Int,
    private val uri: Uri,
    private val workTitle: String?,
    private val applyTo: String?,
    private val isFromGallery: Boolean,
    private val viewModel: PreviewViewModel
) {

    suspend fun run() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Same keys as the photo job plus is_from_gallery; the order of entries has no effect,
        // because Data looks values up by key.
        val inputData = Data.Builder()
            .putAll(mapOf(
                "work_id" to workId,
                "uri" to uri.toString(),
                "quality" to quality,
                "is_from_gallery" to isFromGallery,
                "work_title" to workTitle,
                "apply_to" to applyTo
            ))
            .build()
        val videoUpload = OneTimeWorkRequestBuilder<UploadVideoFromCameraWorker>()
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()
        // enqueue only schedules the request, so the upload itself runs later in the worker, and
        // workStarted means queued rather than finished.
        viewModel.workManager.enqueue(videoUpload)
        // update UI - work started
        viewModel.mutableUiState.update { currentState ->
            currentState.copy(
                fileTypeUi = FileTypeUi.VIDEO,
                workStarted = true
            )
        }
    }

}
