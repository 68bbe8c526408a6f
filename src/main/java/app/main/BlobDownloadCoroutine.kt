package app.main

import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import media.download.BlobParams
import kotlinx.coroutines.flow.update
import app.logging.Logger
import pt.keymaster.fo.main.Status

/**
 * A coroutine that handles the logic for downloading a blob file.
 *
 * It moves through different states (Downloading, Success, Error) and sends a report
 * to the support repository upon completion.
 *
 * State machine:
 * - [Status.Idle] -> [Status.Downloading] -> [Status.Idle] (with success/error result)
 */
class BlobDownloadCoroutine(
  private val viewModel: MainViewModel,
  private val blobUrl: String,
  private val fileName: String,
  private val mimeType: String,
) {
  /**
   * Executes the blob download process.
   *
   * The function performs the following steps:
   * 1. Sets the UI state to [Status.Downloading].
   * 2. Invokes the blob download use case to perform the download.
   * 3. Updates the state to [Status.Idle] with the result (success or error).
   * 4. If an exception occurs, it logs the error, sends it to Firebase Crashlytics,
   * and sets the state to [Status.Idle] with an error flag.
   * 5. Regardless of the outcome, it sends a report with the result.
   */
  suspend fun execute() {
    // Stays false unless a URI comes back, so a caught exception reports failure.
    var isSuccess = false
    viewModel._uiState.update { currentState ->
      currentState.copy(status = Status.Downloading)
    }
    try {
      val uri = viewModel.mediaDownloadByBlobUseCase.saveToDownloads(
        BlobParams(
          blob = blobUrl,
          fileName = fileName,
          company = mimeType
        )
      )
      // A null URI counts as failure without throwing: the state shows an error and clears the
      // URI.
      isSuccess = uri != null
      viewModel._uiState.update { currentState ->
        currentState.copy(
          status = Status.Idle,
          isErrorDownloading = uri == null,
          downloadUri = uri as Uri?
        )
      }
    } catch (e: Exception) {
      Logger.onError()
      FirebaseCrashlytics.getInstance().recordException(e)
      // Any caught exception also ends in Idle, so the screen never stays in Downloading.
      viewModel._uiState.update { currentState ->
        currentState.copy(
          status = Status.Idle,
          isErrorDownloading = true,
          downloadUri = null
        )
      }
    }
    // Reached after either branch, so each attempt sends one "download_blob" report with "true" or
    // "false".
    val params = HashMap<String, String>()
    params.put("is_success", isSuccess.toString())
    viewModel.supportRepository.sendReport("download_blob", params)
  }
}
