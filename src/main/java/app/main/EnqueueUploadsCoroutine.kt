/*
 * Turns picked content URIs into either a preview screen or a chain of background uploads. One URI
 * opens MediaActivity on its preview destination, with the URI, its MIME type and the activity's
 * upload settings as extras. Two or more URIs become one WorkManager request each, linked into a
 * single sequential chain, after which workStarted is set in the view model's UI state. An empty
 * list or a null fileType does nothing.
 */
package app.main

import android.content.Intent
import android.net.Uri
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkContinuation
import androidx.work.workDataOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import pt.keymaster.fo.main.MainActivity
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.work.UploadImageFromGalleryWorker
import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker

class EnqueueUploadsCoroutine(
    private val uris: List<Uri>,
    private val activity: MainActivity
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The fileType!! calls below rely on this null check.
        if (uris.isNotEmpty() && activity.fileType != null) {
            if (uris.size == 1) {
                val uri = uris.first()
                // getType may return null, and the mimeType extra is then null too.
                val type = activity.contentResolver.getType(uri)

                val intent = Intent(activity, MediaActivity::class.java).apply {
                    // Brings an existing MediaActivity in the task to the front instead of
                    // stacking a new one.
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    putExtra("startDest", "PREVIEW_KEY")
                    putExtra("workId", activity.fileType!!)
                    putExtra("uri", uri)
                    putExtra("mimeType", type)
                    putExtra("photoQuality", activity.requestCodeA)
                    putExtra("videoQuality", activity.requestCodeB)
                    putExtra("workTitle", activity.pendingUrl)
                }
                activity.startActivity(intent)
            } else {
                val viewModel = activity.getViewModel()
                val workId = activity.fileType!!
                val photoQuality = activity.requestCodeA
                val videoQuality = activity.requestCodeB
                val workTitle = activity.pendingUrl

                // One upload request per uri, images and videos go to different workers
                val workRequests = uris.map { uri ->
                    val type = viewModel.getMimeTypeFromUriUseCase.context!!.contentResolver.getType(uri) ?: ""
                    // A null type becomes an empty string, so only image types take the image
                    // worker: image/jpeg goes to UploadImageFromGalleryWorker, while video/mp4 or
                    // an unknown type goes to UploadVideoFromCameraWorker.
                    if (type.startsWith("image")) {
                        val constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                        val data = workDataOf(
                            "work_id" to workId,
                            "quality" to photoQuality,
                            "uri" to uri.toString(),
                            "work_title" to workTitle
                        )
                        // The request waits for a connected network, and if the expedited quota is
                        // used up it still runs as ordinary work.
                        OneTimeWorkRequestBuilder<UploadImageFromGalleryWorker>()
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .setConstraints(constraints)
                            .setInputData(data)
                            .build()
                    } else {
                        val constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                        // Video requests put videoQuality under the same quality key that image
                        // requests use for photoQuality.
                        val data = workDataOf(
                            "work_id" to workId,
                            "uri" to uri.toString(),
                            "work_title" to workTitle,
                            "quality" to videoQuality
                        )
                        OneTimeWorkRequestBuilder<UploadVideoFromCameraWorker>()
                            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                            .setConstraints(constraints)
                            .setInputData(data)
                            .build()
                    }
                }

                // Uploads run one after another
                var continuation: WorkContinuation = viewModel.workManager.beginWith(workRequests.first())
                // first() cannot fail here because this branch needs at least two URIs, and URIs
                // A, B, C run as A, then B, then C.
                for (request in workRequests.drop(1)) {
                    continuation = continuation.then(request)
                }
                continuation.enqueue()
                // UiStateCollector shows a dialog for workStarted and then clears it.
                viewModel._uiState.update {
                    it.copy(workStarted = true)
                }
            }
        }
    }
}
