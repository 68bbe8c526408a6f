/*
 * Asks the Credentials API for a Google ID token credential, passing bundles built from
 * serverClientId as both request and candidate-query data.
 */
package app.auth.google

import androidx.credentials.GetCustomCredentialOption
import util.CredentialBundles

class GoogleIdTokenOption(
    val serverClientId: String = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
) : GetCustomCredentialOption(
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    CredentialBundles.create(serverClientId), CredentialBundles.create(serverClientId), true, true
)
