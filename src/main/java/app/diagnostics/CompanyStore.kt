package app.diagnostics

import android.content.SharedPreferences

/**
 * Retrieves the company name from SharedPreferences,
 * returning null if the value is absent or empty.
 */
class CompanyStore(
    private val prefs: SharedPreferences
) {
    /** Write access for the coroutines that store and clear the value. */
    val preferences: SharedPreferences get() = prefs

    fun getCompany(): String? {
        // The empty default and ifEmpty make a missing key and a stored empty string both return
        // null.
        return prefs
            .getString("company", "")
            .orEmpty()
            .ifEmpty { null }
    }
}
