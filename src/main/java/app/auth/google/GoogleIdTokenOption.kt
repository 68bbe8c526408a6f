package app.auth.google

import androidx.credentials.GetCustomCredentialOption
import util.CredentialBundles

class GoogleIdTokenOption : GetCustomCredentialOption(
    "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL",
    CredentialBundles.create(), CredentialBundles.create(), true, true
) {

    /**
     * The client ID this option is configured with.
     */
    val serverClientId: String = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
}
