/*
 * Queues a one-time photo upload with WorkManager, then marks the shared preview state as a
 * started photo upload. run packs its arguments into a Data map under fixed string keys and
 * requires a connected network. It asks for expedited execution and falls back to ordinary work
 * when the expedited quota is spent. The state update comes after enqueue, so workStarted is set
 * only once the request has been handed to WorkManager.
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
import pt.keymaster.fo.media.work.UploadImageFromCameraWorker

internal class EnqueuePhotoUploadJob(
    private val workId: String,
    private val quality: Int,
    private val uri: Uri,
    private val workTitle: String?,
    private val applyTo: String?,
    private val viewModel: PreviewViewModel
) {
    suspend fun run() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // The Uri goes in as its string form, since Data holds only primitives, strings and their
        // arrays; workTitle and applyTo may be null here.
        val inputData = Data.Builder()
            .putAll(mapOf(
                "work_id" to workId,
                "quality" to quality,
                "uri" to uri.toString(),
                "work_title" to workTitle,
                "apply_to" to applyTo
            ))
            .build()
        val photoUpload = OneTimeWorkRequestBuilder<UploadImageFromCameraWorker>()
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()
        viewModel.workManager.enqueue(photoUpload)
        // update UI - work started
        viewModel.mutableUiState.update { currentState ->
            currentState.copy(
                fileTypeUi = FileTypeUi.PHOTO,
                workStarted = true
            )
        }
    }
}
