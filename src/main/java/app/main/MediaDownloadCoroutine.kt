package app.main

import com.google.firebase.crashlytics.FirebaseCrashlytics
import media.download.PathParams
import kotlinx.coroutines.flow.update
import app.logging.Logger
import pt.keymaster.fo.main.Status

/**
 * A coroutine that handles the business logic for downloading a media file.
 *
 * This class manages the state transitions and interactions with use cases and
 * repositories related to the file download process. It moves through different
 * UI states (Downloading, Success, Error) and sends a report upon completion.
 *
 * State machine:
 * - [Status.Idle] -> [Status.Downloading] -> [Status.Idle] (with success/error result)
 */
class MediaDownloadCoroutine(
  private val viewModel : MainViewModel,
  private val mediaUrl: String,
  private val fileName: String,
  private val mimeType: String,
) {

  /**
   * Executes the download operation.
   *
   * The function performs the following steps:
   * 1. Sets the UI state to [Status.Downloading].
   * 2. Invokes the [download.MediaDownloadByUrlUseCase] to perform the actual file download.
   * 3. Updates the UI state back to [Status.Idle] with the download result (success/error)
   *    and the URI of the downloaded file (if successful).
   * 4. If an exception occurs, it logs the error, sends it to Firebase Crashlytics,
   *    and sets the UI state to [Status.Idle] with an error flag.
   * 5. Regardless of the outcome, it sends a report of the operation's success or failure.
   */
  suspend fun execute() {
    // Set only after the use case returns; if it throws, the report says "false".
    var isSuccess = false
    viewModel._uiState.update { currentState ->
      currentState.copy(status = Status.Downloading)
    }
    // Status is already Downloading here, so every path below must set it back to Idle.
    try {
      val uri = viewModel.mediaDownloadByUrlUseCase.saveFile(
        PathParams(
          path = mediaUrl,
          fileName = fileName,
          company = mimeType
        )
      )
      // A null URI from saveFile is a failure even though nothing was thrown.
      isSuccess = uri != null
      viewModel._uiState.update { currentState ->
        currentState.copy(
          status = Status.Idle,
          isErrorDownloading = uri == null,
          downloadUri = uri
        )
      }
    } catch (e: Exception) {
      Logger.onError()
      FirebaseCrashlytics.getInstance().recordException(e)
      // The URI is cleared so a previous download's URI is not shown beside the error.
      viewModel._uiState.update { currentState ->
        currentState.copy(
          status = Status.Idle,
          isErrorDownloading = true,
          downloadUri = null
        )
      }
    }
    // Runs after both success and caught failure, sending one "download_media" report per attempt.
    val params = HashMap<String, String>()
    params.put("is_success", isSuccess.toString())
    viewModel.supportRepository.sendReport("download_media", params)
  }
}
