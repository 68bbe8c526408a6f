/*
 * Builds the authorization addresses as Uri values. Every page shares the code request, client id,
 * redirect and a PKCE challenge drawn from a fresh random verifier. Each provider then adds its
 * own parameters on top.
 */
package app.auth

import android.net.Uri
import auth.pkce.computeCodeChallenge
import auth.pkce.randomCodeVerifier

/**
 * The providers' sign-in pages that the browser opens. Each asks for an authorization code with a
 * PKCE challenge, sent back to the redirect that MainActivity.handleAuthCallback reads.
 */
object SignInPages {
    const val MICROSOFT_CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID"
    const val MICROSOFT_REDIRECT = "msauth://debug.app.example/REDIRECT_SIGNATURE_HASH"
    const val ZOOM_CLIENT_ID = "YOUR_ZOOM_CLIENT_ID"
    const val ZOOM_REDIRECT = "zoomauth://app.example/zoomauth"

    /** The e-mail sign-in passes its address on as the account to sign in with. */
    fun microsoft(clientId: String, loginHint: String?): Uri =
        page("https://login.microsoft.example/common/oauth2/v2.0/authorize", clientId, MICROSOFT_REDIRECT)
            .appendQueryParameter("scope", "openid profile email offline_access")
            .apply { if (loginHint != null) appendQueryParameter("login_hint", loginHint) }
            .build()

    /**
     * Zoom's page adds no scope and no login hint to the shared parameters.
     */
    fun zoom(clientId: String): Uri = page("https://zoom.example/oauth/authorize", clientId, ZOOM_REDIRECT).build()

    /**
     * Uri.Builder encodes each value, so a login hint containing + or @ reaches the page intact.
     * Calling page twice gives two different challenges.
     */
    private fun page(address: String, clientId: String, redirect: String): Uri.Builder =
        Uri.parse(address).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirect)
            .appendQueryParameter("code_challenge", computeCodeChallenge(randomCodeVerifier()))
            .appendQueryParameter("code_challenge_method", "S256")
}
