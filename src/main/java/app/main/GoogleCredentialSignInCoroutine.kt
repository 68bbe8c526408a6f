/*
 * Signs the user in through Credential Manager and, only when a Google ID token credential comes
 * back, asks for Google API authorization. authorizationType picks the scope set, and the result
 * is not returned but goes to the activity's own success and failure listeners.
 */
package app.main

import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.TaskExecutors
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.main.MainActivity

class GoogleCredentialSignInCoroutine(
    private val activity: MainActivity,
    private val credentialRequest: GetCredentialRequest,
    private val authorizationType: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Suspends until the user picks a credential, and a cancelled or failed request throws
        // from here.
        val credentialResponse = activity.credentialManager.getCredential(
            activity,
            credentialRequest
        )

        val credential = credentialResponse.credential

        // Any other credential ends the flow without authorizing.
        if (credential is CustomCredential && credential.type ==
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        ) {

            // Only the exact string CALENDAR selects the calendar scope, and every other value
            // gets the two meetings scopes.
            val scopes = if (authorizationType == "CALENDAR") {
                listOf(
                    Scope("email"),
                    Scope("https://www.googleapis.com/auth/calendar"),
                )
            } else {
                listOf(
                    Scope("email"),
                    Scope("https://www.googleapis.com/auth/meetings.space.created"),
                    Scope("https://www.googleapis.com/auth/meetings.space.readonly")
                )
            }
            val authorizationRequest = AuthorizationRequest
                .builder()
                .setRequestedScopes(scopes)
                .requestOfflineAccess("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .build()

            Identity.getAuthorizationClient(activity)
                .authorize(authorizationRequest)
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, activity.getGSignInSuccessListener())
                .addOnFailureListener(activity.getGSignInFailureListener())
        }
    }
}
