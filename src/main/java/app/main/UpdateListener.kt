/*
 * Listens to the install state updates of a flexible app update.
 */
package app.main

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import pt.keymaster.fo.main.MainActivity

/** Follows a flexible update; once it is downloaded the activity offers to install it. */
class UpdateListener(private val activity: MainActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // Other states, such as downloading, installing or failed, are ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateSnackbar()
        }
    }
}
