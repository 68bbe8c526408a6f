// Stand-in for androidx.credentials' CredentialProviderFrameworkImpl (androidx.credentials:credentials).
// On Android 14 and later that class hands a request to the system's Credential Manager, whose Google
// provider (Play services) lists the accounts and issues the ID token; neither runs on a JVM host, and
// sign-in services aren't rebuilt. This class plays that provider for Google ID token requests: a
// chooser lists the device's Google accounts (AccountManager), the chosen one is answered with an
// unsigned ID token issued to the request's server client id, a cancelled chooser is reported as
// cancelled and a device without an account as no credential. Saving and clearing are refused.
package androidx.credentials

import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.concurrent.Executor

class CredentialProviderFrameworkImpl(private val context: Context) : CredentialProvider {

    /**
     * Always true here, on any API level; the library's class is available only on Android 14 (API
     * 34) and later, where the system's Credential Manager exists.
     */
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val accounts = AccountManager.get(context).getAccountsByType("com.google")
        if (option == null || accounts.isEmpty()) {
            executor.execute { callback.onError(NoCredentialException()) }
            return
        }
        val serverClientId = GetGoogleIdOption.createFrom(option.requestData).serverClientId
        // The cancellationSignal is never read, so cancelling the request neither closes this
        // chooser nor stops its callback; the library's class hands the signal on to the system's
        // Credential Manager.
        AlertDialog.Builder(context)
            .setTitle("Sign in to $serverClientId with Google")
            .setItems(accounts.map { it.name }.toTypedArray()) { _, which ->
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(accounts[which].name)
                    .setIdToken(idToken(accounts[which].name, serverClientId))
                    .build()
                executor.execute { callback.onResult(GetCredentialResponse(credential)) }
            }
            .setOnCancelListener { executor.execute { callback.onError(GetCredentialCancellationException()) } }
            .show()
    }

    /** An unsigned JWT naming the account and the client it is issued to. */
    private fun idToken(email: String, audience: String): String {
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), flags)
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
            .put("sub", email).put("email", email).put("iat", System.currentTimeMillis() / 1000)
        return part(JSONObject().put("alg", "none")) + "." + part(claims) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) = throw UnsupportedOperationException("Saving credentials is not part of the stand-in")

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) = throw UnsupportedOperationException("Clearing credentials is not part of the stand-in")
}
