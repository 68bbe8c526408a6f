package app.media2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import pt.keymaster.fo.main.MainActivity

fun MainActivity.hasAllPermissions(): Boolean {
    // 1. Check if the app can post notifications
    val notifications = if (Build.VERSION.SDK_INT >= 33) {
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }

    // 2. Check if the user has granted camera/audio permissions
    val camera =
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
    val audio =
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED

    // 3. Check if the user has granted storage permissions
    val storage = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        true
    } else {
        ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED
    }

    // 4. Combine checks
    if (notifications && camera && audio && storage) {
        return true
    } else {
        return false
    }
}

/** MainActivity's call form. */
object PermissionChecker {
    fun hasAllPermissions(activity: MainActivity) = activity.hasAllPermissions()
}
