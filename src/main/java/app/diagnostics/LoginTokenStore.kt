package app.diagnostics

import android.content.SharedPreferences

/**
 * Retrieves the login token from SharedPreferences,
 * returning null if the value is absent or empty.
 */
class LoginTokenStore(
    private val prefs: SharedPreferences
) {
    fun getLoginToken(): String? {
        // The empty default and ifEmpty make a missing key and a stored empty string both return
        // null.
        return prefs
            .getString("login-token", "")
            .orEmpty()
            .ifEmpty { null }
    }
}
