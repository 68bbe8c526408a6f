/*
 * Saves the edited image to the given file, then either records a failure or queues the upload.
 * The save runs on the main dispatcher. A Failure sets isError and sends the exception to
 * Crashlytics; any other result passes the saved file and the fragment's arguments to the
 * ViewModel.
 */
package app.editor

import app.photo.SaveEditedImage
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ja.burhanrashid52.photoeditor.SaveFileResult
import ja.burhanrashid52.photoeditor.SaveSettings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import pt.keymaster.fo.media.editor.EditorFragment

suspend fun uploadImageEdited(fragment: EditorFragment, file: File, saveSettings: SaveSettings.Builder) {
    when (val result = withContext(Dispatchers.Main) {
        SaveEditedImage(fragment.photoEditor, saveSettings, file.absolutePath).invoke()
    }) {
        is SaveFileResult.Failure -> {
            fragment.viewModel.uiState.update { it.copy(isError = true) }
            FirebaseCrashlytics.getInstance().recordException(result.exception)
        }
        else -> fragment.viewModel.uploadImageEdited(file, fragment.args.workId, fragment.args.file, fragment.args.workTitle, fragment.args.applyTo)
    }
}
