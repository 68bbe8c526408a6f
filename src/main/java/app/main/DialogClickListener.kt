/*
 * Handles the main screen's dialog buttons by kind, calling back into MainActivity. Kind 3 also
 * reopens itself as an item list when its dialog closes.
 */
package app.main

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import pt.keymaster.fo.R
import pt.keymaster.fo.main.MainActivity

/**
 * The main screen's dialog buttons: kind 0 retries the required update, 1 opens the Play Store,
 * 2 opens the app's settings to grant a refused permission, 3 offers the photo camera, video
 * capture or gallery once the permission dialog closes and opens the one picked, 4 leaves the app.
 */
class DialogClickListener(
    private val activity: MainActivity,
    val kind: Int,
) : DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Kinds 4 and above, and any negative kind, finish the activity.
        when (kind) {
            0 -> activity.checkForAppUpdate()
            1 -> activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            )
            2 -> activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
            // which is the tapped item's index in upload_media_choices, because this listener is
            // the list's click handler.
            3 -> when (which) {
                // Camera and capture open in coroutines tied to the activity's lifecycle, so they
                // are cancelled if the activity is destroyed.
                0 -> activity.lifecycleScope.launch { OpenCameraCoroutine(activity)(this) }
                1 -> activity.lifecycleScope.launch { OpenCaptureCoroutine(activity)(this) }
                else -> activity.mediaPickerLauncher.launch(PickVisualMediaRequest(PickVisualMedia.ImageAndVideo))
            }
            else -> activity.finish()
        }
    }

    /**
     * Only kind 3 reacts to a dismiss. The list it shows reuses this listener, so picking an item
     * runs onClick with kind 3.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (kind == 3) {
            MaterialAlertDialogBuilder(activity)
                .setItems(R.array.upload_media_choices, this)
                .show()
        }
    }
}
