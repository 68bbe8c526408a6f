package app.main

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.keymaster.fo.main.MainActivity

// Validação das opções de actualização (appUpdateType e allowAssetPackDeletion)
private fun checkUpdateOptions() {
    // Bit 1 stands for appUpdateType and bit 2 for allowAssetPackDeletion. With both bits set the
    // value is 3, so nothing is thrown.
    val setFlags = (1 or 2).toByte()
    if (setFlags.toInt() != 3) {
        val builder = StringBuilder()
        if ((setFlags.toInt() and 1) == 0) {
            builder.append(" appUpdateType")
        }
        if ((setFlags.toInt() and 2) == 0) {
            builder.append(" allowAssetPackDeletion")
        }
        // Each cleared bit adds its option name to the message. For example, a value of 1 gives
        // "Missing required properties: allowAssetPackDeletion".
        throw IllegalStateException("Missing required properties:" + builder.toString())
    }
}

/**
 * One class serves several call sites, and kind picks the branch. The input must have the type
 * that branch casts to, or a ClassCastException is thrown.
 */
class ActivityCallback(
    val activity: MainActivity,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                // The immediate update is tried first. The downloaded-update snackbar is only
                // reached when no immediate flow was started.
                val appUpdateInfo = input as B1.a_2
                with(activity) {

                    if (
                        appUpdateInfo.a
                        == UpdateAvailability.UPDATE_AVAILABLE
                    ) {
                        checkUpdateOptions()
                        // A non-null c is required to start the IMMEDIATE flow. When c is null,
                        // the code falls through to the install-status check.
                        if (appUpdateInfo.c != null) {
                            startUpdate(
                                appUpdateInfo, AppUpdateType.IMMEDIATE
                            )
                            // Return here so the snackbar does not appear while the immediate flow
                            // runs.
                            return
                        }
                    }
                    if (appUpdateInfo.b == InstallStatus.DOWNLOADED) {
                        // Pedido e baixado, basta instalar
                        showUpdateSnackbar()
                    }

                }
            }
            1 -> {
                val companyName = input as String
                val viewModel = activity.viewModel
                // The work runs on the IO dispatcher, off the main thread, inside the view model
                // scope.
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
                val headers = input as MutableMap<String, Any?>
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.loginSuccess(headers)
                }
            }
            4 -> {
                activity.startActivity(Intent(Intent.ACTION_VIEW, input as Uri))

            }
            5 -> {
                MainActivity.logMessage(input as String)
            }
            6 -> {
                activity.dialog?.dismiss()
            }
            7 -> {
                with(activity) {
                    val appUpdateInfo = input as B1.a_2
                    if (
                        appUpdateInfo.a
                        == UpdateAvailability.UPDATE_AVAILABLE
                    ) {
                        // Versão mínima acima de 182: actualização imediata
                        if (updateCount > 182) {
                            checkUpdateOptions()
                            if (appUpdateInfo.c != null) {
                                startUpdate(
                                    appUpdateInfo, AppUpdateType.IMMEDIATE
                                )
                                return
                            }
                        }
                        // Senão, fica em background e pede para reiniciar no final do download
                        checkUpdateOptions()
                        // This path is reached when updateCount is 182 or less, or when c was
                        // null. The FLEXIBLE start needs a non-null d.
                        if (appUpdateInfo.d != null) {
                            startUpdate(
                                appUpdateInfo, AppUpdateType.FLEXIBLE
                            )
                            // The listener is stored on the activity first, and that same instance
                            // is the one registered.
                            listener = UpdateListener(activity)
                            val manager = appUpdateManager as B1.f
                            val registeredListener = listener
                            // The manager lock is taken before the registry lock. Any other path
                            // that takes both locks must use the same order.
                            synchronized(manager) {
                                val registry = manager.b
                                synchronized(registry) {
                                    registry.a.c("registerListener")
                                    registry.d.add(registeredListener)
                                    registry.a()
                                }
                            }
                            return
                        }
                    }

                }
            }
            8 -> {
                with(activity) {
                    val noInternetView = binding.noInternet
                    // Back is handed to the page only while the offline view is hidden. Otherwise
                    // the press is ignored.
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
                    val pendingIntent = result.p
                    // A pending intent means extra user interaction is needed, and its outcome
                    // comes back through the launcher. Without one, the result is used directly.
                    if (pendingIntent != null) {

                        pendingIntent.intentSender?.let { intentSender ->
                            updateRetryLauncher.launch(
                                IntentSenderRequest.Builder(intentSender).build()
                            )
                        }
                    } else {
                        handleAuthCallback(null, result.c)
                    }
                }
            }
        }
    }
}
