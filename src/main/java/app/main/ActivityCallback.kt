/*
 * Routes the activity's one-argument callbacks through a single class whose kind picks the action.
 * The actions are Play update checks, view-model calls for company, cookies and login headers,
 * opening a URI, logging, dismissing the dialog, the WebView back press, and the Google
 * authorization result. Each branch casts the input to the type it expects, so a mismatched input
 * throws ClassCastException. Kinds 0 and 7 read an AppUpdateInfo and may pass it to startUpdate.
 * The flexible path in kind 7 then registers UpdateListener(activity) on the activity's app update
 * manager.
 */
package app.main

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.keymaster.fo.main.MainActivity

// Validação das opções de actualização (appUpdateType e allowAssetPackDeletion)
private fun checkUpdateOptions() {
    val setFlags = (1 or 2).toByte()
    if (setFlags.toInt() != 3) {
        val builder = StringBuilder()
        if ((setFlags.toInt() and 1) == 0) {
            builder.append(" appUpdateType")
        }
        if ((setFlags.toInt() and 2) == 0) {
            builder.append(" allowAssetPackDeletion")
        }
        throw IllegalStateException("Missing required properties:" + builder.toString())
    }
}

class ActivityCallback(
    val activity: MainActivity,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                // An immediate update left in progress is resumed first. The downloaded-update
                // snackbar is only reached when no immediate flow was started.
                val appUpdateInfo = input as AppUpdateInfo
                with(activity) {

                    if (
                        appUpdateInfo.updateAvailability()
                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    ) {
                        checkUpdateOptions()
                        // The IMMEDIATE flow starts only when that type is allowed. Otherwise the
                        // code falls through to the install-status check.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            startUpdate(
                                appUpdateInfo, AppUpdateType.IMMEDIATE
                            )
                            return
                        }
                    }
                    // This check is also reached for UPDATE_AVAILABLE and UPDATE_NOT_AVAILABLE
                    // infos, and for an in-progress update that is not IMMEDIATE-allowed. Only the
                    // install status decides whether the snackbar is shown.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        // Pedido e baixado, basta instalar
                        showUpdateSnackbar()
                    }

                }
            }
            1 -> {
                val companyName = input as String
                val viewModel = activity.viewModel
                // Each view-model call runs in a coroutine on Dispatchers.IO inside
                // viewModelScope, so invoke returns at once and the work is cancelled if the view
                // model is cleared. Kinds 2 and 3 follow the same pattern.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.updateCompany(companyName)
                }
            }
            2 -> {
                val cookies = input as String
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.updateCookies(cookies)
                }
            }
            3 -> {
                // The cast is unchecked, so the map's key and value types are not verified here.
                val headers = input as MutableMap<String, Any?>
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.loginSuccess(headers)
                }
            }
            4 -> {
                // No check is made that any app can handle the URI, and startActivity throws
                // ActivityNotFoundException when none does.
                activity.startActivity(Intent(Intent.ACTION_VIEW, input as Uri))

            }
            5 -> {
                MainActivity.logMessage(input as String)
            }
            6 -> {
                // With no dialog held, this does nothing.
                activity.dialog?.dismiss()
            }
            7 -> {
                with(activity) {
                    val appUpdateInfo = input as AppUpdateInfo
                    // Any other availability, such as UPDATE_NOT_AVAILABLE, ends the callback with
                    // no action.
                    if (
                        appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE
                    ) {
                        // Versão mínima acima de 182: actualização imediata
                        if (updateCount > 182) {
                            checkUpdateOptions()
                            // Example: with updateCount 183 and IMMEDIATE allowed, the immediate
                            // flow starts and the callback returns. With 182, or when IMMEDIATE is
                            // not allowed, the flexible check below runs instead.
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                startUpdate(
                                    appUpdateInfo, AppUpdateType.IMMEDIATE
                                )
                                return
                            }
                        }
                        // Senão, fica em background e pede para reiniciar no final do download
                        checkUpdateOptions()
                        // This path is reached when updateCount is 182 or less, or when IMMEDIATE
                        // is not allowed. The FLEXIBLE start needs that type allowed.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            startUpdate(
                                appUpdateInfo, AppUpdateType.FLEXIBLE
                            )
                            // A listener is registered only after a flexible start; the immediate
                            // path registers none.
                            listener = UpdateListener(activity)
                            getAppUpdateManager().registerListener(listener)
                            return
                        }
                    }

                }
            }
            8 -> {
                with(activity) {
                    val noInternetView = binding.noInternet
                    // While the no-internet view is shown, the back press does nothing here.
                    // Otherwise the page's window.AndroidBack() decides, and its result string
                    // goes to WebBackResultCallback.
                    if (noInternetView.visibility != View.VISIBLE) {
                        binding.webView.evaluateJavascript(
                            "javascript:window.AndroidBack()",
                            WebBackResultCallback(this)
                        )
                    }
                }
            }
            else -> {
                with(activity) {

                    val result = input as AuthorizationResult
                    val pendingIntent = result.pendingIntent
                    if (pendingIntent != null) {

                        // A non-null pending intent is launched through updateRetryLauncher as an
                        // IntentSenderRequest; a null intentSender launches nothing.
                        pendingIntent.intentSender?.let { intentSender ->
                            updateRetryLauncher.launch(
                                IntentSenderRequest.Builder(intentSender).build()
                            )
                        }
                    } else {
                        // The server auth code, which may be null, goes straight to
                        // handleAuthCallback with a null first argument.
                        // MainActivityResultHandler's last branch makes the same call on
                        // RESULT_OK.
                        handleAuthCallback(null, result.serverAuthCode)
                    }
                }
            }
        }
    }
}

/** MainActivity and the WebView clients know it by this name. */
typealias MainActivityMultiCallback = ActivityCallback
