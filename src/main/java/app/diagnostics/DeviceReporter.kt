package app.diagnostics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.R
import app.logging.Logger
import app.network.ClientLogApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.cancellation.CancellationException

/**
 * Collects information about the current device and application
 * and sends it, together with extra fields, to the log service.
 */
class DeviceReporter(
    private val context: Context,
    private val logService: ClientLogApi,
    private val companyRepository: CompanyStore,
    private val cookiesRepository: CookiesRouteStore,
    private val loginRepository: LoginTokenStore
) {

    /**
     * Checks whether the app holds a given runtime permission.
     * Returns "Sim" if granted, "Não" otherwise.
     */
    fun checkPermissionStatus(permission: String): String {
        return if (ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        ) "Sim" else "Não"
    }

    /**
     * Builds the report in three layers: device fields first, then extra, then operation, so each
     * later layer replaces duplicate keys from the earlier ones.
     */
    suspend fun sendReport(reportType: String, reportData: Map<String, String>) {
        val logData = mutableMapOf<String, String>()

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val device = Build.DEVICE
        val sdkVersion = Build.VERSION.SDK_INT.toString()

        // WRITE_EXTERNAL_STORAGE is only checked up to SDK 28
        val isPreAndroidNine = Build.VERSION.SDK_INT <= 28
        val externalStatus = if (isPreAndroidNine) {
            checkPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            "Não precisa"
        }

        // POST_NOTIFICATIONS was introduced with Android 13 (SDK 33)
        val isAndroidThirteenOrHigher = Build.VERSION.SDK_INT >= 33
        val notificationsStatus = if (isAndroidThirteenOrHigher) {
            checkPermissionStatus(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            "Não precisa"
        }

        val cameraStatus = checkPermissionStatus(Manifest.permission.CAMERA)
        val micStatus = checkPermissionStatus(Manifest.permission.RECORD_AUDIO)

        // Missing stored values are sent as empty strings, so every device key is always present
        // in the report.
        val companyName = companyRepository.getCompany().orEmpty()

        val routeUrl = cookiesRepository.getCookiesRoute().orEmpty()
        val appName = context.getString(R.string.app_name)

        val deviceReport = mapOf(
            "app" to appName,
            "company" to companyName,
            "route" to routeUrl,
            "version_name" to "2.21.1",
            "version_code" to "182",
            "model" to model,
            "manufacturer" to manufacturer,
            "device" to device,
            "android_sdk" to sdkVersion,
            "camera" to cameraStatus,
            "record_audio" to micStatus,
            "write_external_storage" to externalStatus,
            "post_notifications" to notificationsStatus
        )

        logData.putAll(deviceReport)
        // Extra is applied after the device fields, so a key such as "model" in extra replaces the
        // device value.
        logData.putAll(reportData)

        // Set last so it overrides any "operation" entry in extra
        logData["operation"] = reportType

        // Any exception from send but a cancellation is recorded and swallowed, so callers get no
        // failure signal from this method; a cancellation reaches the caller.
        try {
            logService.sendLog(logData)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Logger.e()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
