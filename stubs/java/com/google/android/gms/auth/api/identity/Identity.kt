// Stand-in for Play services' Identity (com.google.android.gms:play-services-auth): its
// AuthorizationClient asks Google Play services on the device, which a JVM host doesn't have, and
// sign-in services aren't rebuilt. This client grants what it is asked: scopes the user has granted on
// this device are answered at once, with a server auth code when offline access is asked; other scopes
// first need the user's consent, so the answer carries the consent screen's pending intent, whose
// result intent holds the authorization that getAuthorizationResultFromIntent reads and whose scopes
// are then kept as granted (in the app's preferences). Only getAuthorizationClient(Activity) is here.
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object Identity {
    @JvmStatic
    fun getAuthorizationClient(activity: Activity): AuthorizationClient = StandInAuthorizationClient(activity)
}

private class StandInAuthorizationClient(private val activity: Activity) : AuthorizationClient {
    private val grants = activity.getSharedPreferences("identity_grants", Context.MODE_PRIVATE)

    private fun granted() = grants.getStringSet("scopes", emptySet())!!

    override fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
        val scopes = request.requestedScopes.map { it.scopeUri }
        // The server auth code here, like the access token on the next line, is a random UUID that
        // Google's token endpoint won't accept; Play services returns a code and token issued by
        // Google.
        val code = if (request.isOfflineAccessRequested) UUID.randomUUID().toString() else null
        val authorization = AuthorizationResult(code, UUID.randomUUID().toString(), null, scopes, null, null)
        if (granted().containsAll(scopes)) return Tasks.forResult(authorization)
        val consent = Intent(CONSENT).setPackage(activity.packageName)
            .putExtra(EXTRA_RESULT, authorization)
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val screen = PendingIntent.getActivity(activity, 0, consent, flags)
        return Tasks.forResult(AuthorizationResult(null, null, null, emptyList(), null, screen))
    }

    @Suppress("DEPRECATION")
    override fun getAuthorizationResultFromIntent(intent: Intent?): AuthorizationResult {
        val authorization = intent?.getParcelableExtra<AuthorizationResult>(EXTRA_RESULT)
            ?: throw ApiException(Status.RESULT_INTERNAL_ERROR)
        grants.edit().putStringSet("scopes", granted() + authorization.grantedScopes).apply()
        return authorization
    }

    /**
     * Throws, where the library's client returns its API key.
     */
    override fun getApiKey(): ApiKey<zbc> = throw UnsupportedOperationException("No Play services API here")

    companion object {
        /** The consent screen, with the authorization that the user's consent gives. */
        const val CONSENT = "com.google.android.gms.auth.api.identity.CONSENT"
        const val EXTRA_RESULT = "authorization_result"
    }
}
