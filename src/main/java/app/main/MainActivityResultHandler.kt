/*
 * Handles the activity's launcher results and the remote-config fetch completion. The kind picks
 * how the output is read: permission grants, starting the QR-code screen, enqueueing uploads,
 * file-chooser answers, the update-flow result or the Google authorization result. onComplete
 * ignores kind and calls checkAppUpdate in both branches, so the update check runs whether or not
 * the fetch succeeded. The output is cast to the type each kind expects, and any other type throws
 * ClassCastException.
 */
package app.main

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.launch
import pt.keymaster.fo.main.MainActivity
import pt.keymaster.fo.qrcode.QrCodeActivity

class MainActivityResultHandler<O>(
    val activity: MainActivity, val kind: Int
) : ActivityResultCallback<O>,
    OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            // On success the remote minimum_app_version becomes updateCount, which
            // ActivityCallback kind 7 compares with 182; a value of 190, for example, leads to the
            // immediate path. Only the task's success is read, not its Boolean result. toInt keeps
            // the low 32 bits of the Long.
            activity.updateCount =
                activity.remoteConfig.getLong("minimum_app_version").toInt()
            activity.checkAppUpdate()
        } else {
            activity.checkAppUpdate()
        }
    }

    override fun onActivityResult(output: O) {
        when (kind) {
            0 -> {
                with(activity) {
                    val permissionResults = output as Map<String, Boolean>
                    // A permission counts as denied when its value is false. An empty result map
                    // has none denied, so it runs saveDownload.
                    val deniedPermissions =
                        permissionResults.filterValues { !it }
                    when {
                        deniedPermissions.isEmpty() -> {
                            saveDownload()
                        }
                        else -> {
                            showErrorDialog()
                        }
                    }
                }
            }
            1 -> {
                with(activity) {
                    val permissionResults = output as Map<String, Boolean>
                    val deniedPermissions =
                        permissionResults.filterValues { !it }
                    when {
                        // Same test as kind 0, but a full grant leads to showPermissionRationale.
                        deniedPermissions.isEmpty() -> {
                            showPermissionRationale()
                        }
                        else -> {
                            showErrorDialog()
                        }
                    }
                }
            }
            2 -> {
                with(activity) {
                    val permissionResults = output as Boolean
                    if (permissionResults) {
                        val intent =
                            Intent(this, QrCodeActivity::class.java).apply {
                                // fileType and mediaUrl are read from the activity at the moment
                                // the result arrives.
                                putExtra("work_id", fileType)
                                putExtra("item_id", mediaUrl)
                            }
                        startActivity(intent)
                    } else {
                        showErrorDialog()
                    }
                }
            }
            3 -> {
                with(activity) {
                    val uris = output as List<Uri>
                    // enqueueUploads runs in lifecycleScope, so it is cancelled when the activity
                    // is destroyed. An empty list is passed on unchanged.
                    lifecycleScope.launch {
                        enqueueUploads(uris)
                    }
                }
            }
            4 -> {
                with(activity) {

                    val result = output as ActivityResult
                    if (result.resultCode == android.app.Activity.RESULT_OK) {
                        val results = WebChromeClient.FileChooserParams.parseResult(
                            result.resultCode,
                            result.data
                        )
                        // A cancelled chooser is answered with null, so the WebView request is not
                        // left pending. With no stored callback, neither call does anything.
                        filePathCallback?.onReceiveValue(results)
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                }
            }
            5 -> {
                with(activity) {

                    val result = output as ActivityResult
                    if (result.resultCode != android.app.Activity.RESULT_OK) {
                        // Only an unsuccessful result while immediateUpdate is true raises the
                        // non-cancelable dialog, whose buttons go to DialogClickListener kinds 0
                        // and 1.
                        if (immediateUpdate) {
                            AlertDialog.Builder(
                                this
                            )
                                .setTitle("Actualização Obrigatória")
                                .setMessage("Uma actualização crítica é obrigatória para poder continuar a utilizar a aplicação. Por favor actualize para a última versão.")
                                .setPositiveButton(
                                    "Repetir",
                                    DialogClickListener(this, 0)
                                )
                                .setNegativeButton(
                                    "Abrir Play Store",
                                    DialogClickListener(this, 1)
                                )
                                .setCancelable(false)
                                .show()
                        }
                    }
                    // The flag is reset after every result. A later result shows the dialog only
                    // if immediateUpdate has been set true again.
                    immediateUpdate = false
                }
            }
            else -> {
                with(activity) {

                    val result = output as ActivityResult
                    // A result other than RESULT_OK is dropped without calling handleAuthCallback.
                    if (result.resultCode == android.app.Activity.RESULT_OK) {

                        val data = result.data
                        val authorizationResult =
                            Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data)

                        handleAuthCallback(null, authorizationResult.serverAuthCode)
                    }
                }
            }
        }
    }
}
