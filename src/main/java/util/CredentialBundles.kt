package util

import android.os.Bundle
import com.google.android.libraries.identity.googleid.GetGoogleIdOption

/** The data of a Google ID token credential option, as googleid's GetGoogleIdOption lays it out. */
object CredentialBundles {

    /** The request bundle for [serverClientId], the client that the ID token is issued to. */
    fun create(serverClientId: String): Bundle = GetGoogleIdOption.Builder()
        .setServerClientId(serverClientId)
        .setAutoSelectEnabled(true)
        .build()
        .requestData
}
