package app.main

import android.net.Uri
import pt.keymaster.fo.main.Status

/**
 * Represents the UI state for the application's main screen.
 *
 * @property status The current status of the screen. See [pt.keymaster.fo.main.Status].
 * @property isErrorDownloading A flag indicating if an error occurred during a download attempt.
 * @property workStarted A flag indicating if a background work process has started.
 * @property downloadUri The [Uri] of a file that has been successfully downloaded.
 */
data class MainUiState(
  val status: Status,
  val isErrorDownloading: Boolean,
  val workStarted: Boolean,
  val downloadUri: Uri?,
)
