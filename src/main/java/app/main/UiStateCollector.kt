/*
 * Applies emitted values to MainActivity's UI, and mode decides how a value is read: 0 treats it
 * as a connectivity Boolean, and any other mode treats it as a MainUiState. For UI state it
 * mirrors the download status onto the progress bar and web view. It then handles three one-shot
 * signals in order: a download error toast, a work-started dialog and a downloaded file to open.
 * Each is cleared in the view model's _uiState once handled, so it is not acted on again.
 */
package app.main

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import app.media2.bind as onDebounceClick
import app.media2.showToast
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import pt.keymaster.fo.R
import pt.keymaster.fo.main.MainActivity
import pt.keymaster.fo.main.Status

class UiStateCollector(
    private val activity: MainActivity,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            (0) -> {
                // A value that is not a Boolean makes this cast throw ClassCastException.
                val isConnected = value as Boolean
                when (isConnected) {
                    true -> {
                        val noInternet = activity.binding.noInternet
                        // Regaining the network only has an effect while the no-internet view is
                        // showing.
                        if (noInternet.visibility == View.VISIBLE) {
                            noInternet.playWithCallbacks({ activity.clearAppData() }, { activity.openAppSettingsNetwork() })
                        }
                    }
                    false -> {
                        activity.isFirstLoad = false
                        activity.showNoInternet()
                    }
                }
            }
            else -> {
                // The same rule holds here: the value must be a MainUiState.
                val state = value as MainUiState
                
                activity.binding.progress.visibility = if (state.status == Status.Downloading) View.VISIBLE else View.GONE
                // Status.Downloading shows the spinner and disables the web view, and any other
                // status hides the spinner and enables the web view.
                activity.binding.webView.isEnabled = state.status != Status.Downloading
                
                if (state.isErrorDownloading) {
                    showToast(activity, R.string.errorWhileDownloadingMedia)
                    // Clearing the flag keeps the toast from repeating when the same state reaches
                    // this collector again.
                    activity.getViewModel()._uiState.update {
                        it.copy(isErrorDownloading = false)
                    }
                }
                if (state.workStarted) {
                    val inflater = LayoutInflater.from(activity)
                    // Reuses the delete-confirmation layout as a single-button notice: the
                    // positive button becomes Done, and the negative button and description are
                    // hidden.
                    val view = inflater.inflate(R.layout.dialog_confirm_work_files_delete, null, false)
                    view.findViewById<MaterialButton>(R.id.btnPositiveAction).apply {
                        text = activity.getString(R.string.done)
                        onDebounceClick {
                            activity.dialog?.dismiss()
                        }
                    }
                    view.findViewById<MaterialButton>(R.id.btnNegativeAction).apply {
                        visibility = View.GONE
                    }
                    view.findViewById<MaterialTextView>(R.id.tvDialogTitle).apply {
                        setText(R.string.workStartedMessage)
                    }
                    view.findViewById<MaterialTextView>(R.id.tvDialogDescription).apply {
                        visibility = View.GONE
                    }
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setView(view)
                    builder.setCancelable(true)
                    // The new dialog replaces any reference held in activity.dialog, which is what
                    // the Done button dismisses.
                    activity.dialog = builder.create()
                    activity.dialog?.show()
                    activity.getViewModel()._uiState.update {
                        it.copy(workStarted = false)
                    }
                }
                if (state.downloadUri != null) {
                    val packageManager: PackageManager = activity.getPackageManager()
                    val openFileIntent = Intent(Intent.ACTION_VIEW).apply {
                        // Assigning flags replaces any existing flags, and the read grant lets the
                        // viewer open the content URI.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        data = state.downloadUri
                    }
                    // API 33 and above use the ResolveInfoFlags overload of queryIntentActivities.
                    val activities: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.queryIntentActivities(
                            openFileIntent,
                            PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
                        )
                    } else {
                        packageManager.queryIntentActivities(openFileIntent, PackageManager.MATCH_ALL)
                    }
                    // Starting the intent with no matching activity would throw
                    // ActivityNotFoundException, so a toast is shown instead.
                    if (activities.isNotEmpty()) {
                        activity.startActivity(openFileIntent)
                    } else {
                        showToast(activity, R.string.noFileViewerAppFound)
                    }
                    // The URI is cleared whether or not a viewer was found.
                    activity.getViewModel()._uiState.update {
                        it.copy(downloadUri = null)
                    }
                }
            }
        }
    }
}
