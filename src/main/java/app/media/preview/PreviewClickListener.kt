/*
 * Turns the back press and taps on the preview into actions, chosen by the kind given at
 * construction: discard, edit, upload, or closing the activity. Each branch reads the navigation
 * arguments from the fragment at the moment of the call, and view model work is launched in the
 * view model's own scope. Uploads follow one of three paths: a video goes through uploadVideo, a
 * recorded photo through uploadPhoto, and a gallery photo is queued here directly with
 * WorkManager.
 */
package app.media.preview

import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.workDataOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.model.CameraType
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.preview.PreviewFragment
import pt.keymaster.fo.media.work.UploadImageFromGalleryWorker

// kind 0 handles the back press, 1 to 3 the preview buttons, any other value the dialog button
class PreviewClickListener(
    private val fragment: PreviewFragment,
    private val kind: Int
) : (Any) -> Unit {
    override fun invoke(target: Any) {
        when (kind) {
            0 -> {
                val activity = fragment.requireActivity() as MediaActivity
                // The activity gets the first chance at the back press; the preview closes or
                // discards only when it returns false.
                if (!activity.handleBackPressed()) {
                    if (fragment.args.isFromGallery) {
                        fragment.requireActivity().finish()
                    } else {
                        val viewModel = fragment.viewModel
                        val uri = fragment.args.uri
                        // The uri and view model are read into locals before launch, so the
                        // coroutine itself never touches the fragment.
                        viewModel.viewModelScope.launch { viewModel.discardCapture(uri) }
                    }
                }
            }
            // Same result as the back-press fallback, but without asking the activity first.
            1 -> {
                if (fragment.args.isFromGallery) {
                    fragment.requireActivity().finish()
                } else {
                    val viewModel = fragment.viewModel
                    val uri = fragment.args.uri
                    viewModel.viewModelScope.launch { viewModel.discardCapture(uri) }
                }
            }
            // Editing goes through the view model with the same uri; this listener does not
            // navigate itself.
            2 -> {
                val viewModel = fragment.viewModel
                val uri = fragment.args.uri
                viewModel.viewModelScope.launch { viewModel.editCapture(uri) }
            }
            3 -> {
                // Playback stops before any upload; binding must be non-null here, so this branch
                // only works while the fragment's view exists.
                fragment.binding!!.videoView.stopPlayback()
                // Video is checked before the gallery flag, so a gallery video still goes through
                // uploadVideo, with isFromGallery passed on.
                if (fragment.args.cameraType == CameraType.VIDEO) {
                    val viewModel = fragment.viewModel
                    val uri = fragment.args.uri
                    val workId = fragment.args.workId
                    val workTitle = fragment.args.workTitle
                    val videoQuality = fragment.args.videoQuality
                    val applyTo = fragment.args.applyTo
                    // The worker deletes only a recorded video, never a gallery original.
                    val isFromGallery = fragment.args.isFromGallery
                    viewModel.viewModelScope.launch {
                        viewModel.uploadVideo(videoQuality, uri, workId, workTitle, applyTo, isFromGallery)
                    }
                } else if (!fragment.args.isFromGallery) {
                    val viewModel = fragment.viewModel
                    val uri = fragment.args.uri
                    val workId = fragment.args.workId
                    val photoQuality = fragment.args.photoQuality
                    val workTitle = fragment.args.workTitle
                    val applyTo = fragment.args.applyTo
                    viewModel.viewModelScope.launch {
                        viewModel.uploadPhoto(photoQuality, uri, workId, workTitle, applyTo)
                    }
                } else {
                    val viewModel = fragment.viewModel
                    val uri = fragment.args.uri
                    val workId = fragment.args.workId
                    val photoQuality = fragment.args.photoQuality
                    val workTitle = fragment.args.workTitle
                    val applyTo = fragment.args.applyTo
                    // A gallery photo is queued directly as a one-time work request that waits for
                    // a connected network.
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                    // The worker can only find these values under these exact keys; the uri is
                    // stored as a string because work data holds only simple types.
                    val data = workDataOf(
                        "work_id" to workId,
                        "quality" to photoQuality,
                        "uri" to uri.toString(),
                        "work_title" to workTitle,
                        "apply_to" to applyTo
                    )
                    val request = OneTimeWorkRequest.Builder(UploadImageFromGalleryWorker::class.java)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build()
                    viewModel.workManager.enqueue(request)
                    // No view model upload call runs on this path, so the state is marked as
                    // started, for a photo, here.
                    viewModel.mutableUiState.update { it.copy(workStarted = true, fileTypeUi = FileTypeUi.PHOTO) }
                }
            }
            else -> {
                // The dialog is dismissed first; the activity check keeps requireActivity from
                // throwing once the fragment is detached.
                fragment.dialog?.dismiss()
                if (fragment.activity != null) {
                    fragment.requireActivity().finish()
                }
            }
        }
    }
}
