/*
 * Drives each sign-in from the page's bridge call to the page's reply. For Microsoft and Zoom, the
 * bridge opens the provider's page in a browser; the test checks that page's query and then sends
 * the app a redirect through onNewIntent. The app answers by evaluating a receive script in the
 * WebView, which pageCall reads back. Google sign-in instead goes through an account chooser
 * dialog and a consent screen sent as an IntentSender, whose result the test feeds back through
 * onActivityResult. Work is posted to the main looper, so idle() must follow each call that posts
 * work before the next check.
 */
package pt.keymaster.fo.main

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.camera.core.ExperimentalGetImage
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import com.google.android.gms.auth.api.identity.AuthorizationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import webview.bridge.JsBridge

/** The sign-in flows as the page starts them through the bridge; the test plays browser, provider and user. */
@ExperimentalGetImage
@RunWith(AndroidJUnit4::class)
class SignInFlowsTest {
    @get:Rule val server = StubServerRule()

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Both getters read through the controller's current activity each time; pageCall is null
     * until the app evaluates any script in the WebView.
     */
    private val bridge get() = shadowOf(activity.binding.webview).getJavascriptInterface("Android") as JsBridge
    private val pageCall get() = shadowOf(activity.binding.webview).lastEvaluatedJavascript

    @Before
    fun launch() {
        val start = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup() takes the activity through create, start and resume, so the WebView and its
        // "Android" bridge exist before each test body runs.
        controller = Robolectric.buildActivity(MainActivity::class.java, start).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The provider's page that the browser was asked to open, with its PKCE challenge checked. */
    private fun openedPage(host: String, clientId: String, redirect: String): Uri {
        // Takes the next started activity off the queue, so each sign-in must open exactly the
        // page checked here before the redirect is sent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val page = intent.data!!
        assertEquals(host, page.host)
        assertEquals(clientId, page.getQueryParameter("client_id"))
        assertEquals(redirect, page.getQueryParameter("redirect_uri"))
        assertEquals("code", page.getQueryParameter("response_type"))
        assertEquals("S256", page.getQueryParameter("code_challenge_method"))
        // An S256 challenge is the unpadded base64url of a 32-byte SHA-256 digest: 32 bytes of 8
        // bits, read 6 bits at a time, give 43 characters from this alphabet.
        assertTrue(page.getQueryParameter("code_challenge")!!.matches(Regex("[A-Za-z0-9_-]{43}")))
        return page
    }

    /** The provider sends the browser back to the app with the code. */
    private fun redirect(uri: String) {
        // newIntent delivers the redirect to the running activity, as the browser's return would,
        // instead of starting a second activity.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    @Test
    fun microsoftSignInOpensItsPageAndTheRedirectGivesThePageTheCode() {
        bridge.onClickMicrosoftLogin("CALENDAR", true)
        val redirect = "msauth://debug.app.example/REDIRECT_SIGNATURE_HASH"
        openedPage("login.microsoft.example", "YOUR_MICROSOFT_CLIENT_ID", redirect)
        redirect("$redirect?code=M.C1")
        // The flag reaches the page quoted, as 'true', after the same client id and redirect that
        // the app used to open the provider's page.
        assertEquals(
            "receiveMicrosoftCode('M.C1', 'YOUR_MICROSOFT_CLIENT_ID', '$redirect', 'CALENDAR', 'true');",
            pageCall
        )
    }

    @Test
    fun microsoftEmailSignInAsksForTheAddressAndGivesItBackWithTheCode() {
        bridge.onClickMicrosoftEmailLogin("EMAIL", false, "ana@contoso.example")
        val redirect = "msauth://debug.app.example/REDIRECT_SIGNATURE_HASH"
        val page = openedPage("login.microsoft.example", "YOUR_MICROSOFT_CLIENT_ID", redirect)
        // The address given to the bridge goes to the provider as login_hint and comes back to the
        // page as the last argument of the call.
        assertEquals("ana@contoso.example", page.getQueryParameter("login_hint"))
        redirect("$redirect?code=M.C2")
        assertEquals(
            "receiveMicrosoftEmailCode('M.C2', 'YOUR_MICROSOFT_CLIENT_ID', '$redirect', 'EMAIL', 'false', " +
                "'ana@contoso.example');",
            pageCall
        )
    }

    @Test
    fun zoomSignInOpensItsPageAndTheRedirectGivesThePageTheCode() {
        bridge.onClickZoomLogin("MEETING", true)
        val redirect = "zoomauth://app.example/zoomauth"
        openedPage("zoom.example", "YOUR_ZOOM_CLIENT_ID", redirect)
        redirect("$redirect?code=Z1")
        assertEquals("receiveZoomCode('Z1', '$redirect', 'MEETING', 'true');", pageCall)
    }

    @Test
    fun theCodeIsEscapedForThePageScript() {
        bridge.onClickZoomLogin("MEETING", false)
        // Uri.encode lets the apostrophe, backslash and newline survive the redirect's query, so
        // the app reads back the exact raw code.
        redirect("zoomauth://app.example/zoomauth?code=" + Uri.encode("a'b\\c\nd"))
        // Each character that could end or break a single-quoted script string is escaped: the
        // apostrophe gets a backslash, the backslash is doubled and the newline becomes
        // backslash-n.
        assertEquals("receiveZoomCode('a\\'b\\\\c\\nd', 'zoomauth://app.example/zoomauth', 'MEETING', 'false');", pageCall)
    }

    /** Starts the Google sign-in and picks the device's account in the provider's chooser. */
    private fun googleSignIn(type: String, allowRemember: Boolean) {
        bridge.onClickGoogleLogin(type, allowRemember)
        // The chooser is shown from posted work, so the looper must run before the latest dialog
        // is looked up.
        idle()
        val chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Sign in to YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com with Google", chooser.title)
        // Item 0 is the one account the test added to the AccountManager beforehand.
        chooser.clickOnItem(0)
        idle()
    }

    /** The consent screen that the authorization opened, accepted by the user; gives what was granted. */
    private fun acceptConsent(): AuthorizationResult {
        // The app starts the consent through an IntentSender; sending it makes the consent screen
        // the application's next started activity, whose extra carries what was granted.
        val request = shadowOf(activity).lastIntentSenderRequest
        request.send()
        val consent = shadowOf(activity.application).nextStartedActivity
        @Suppress("DEPRECATION")
        val authorization = consent.getParcelableExtra<AuthorizationResult>("authorization_result")!!
        // Handing that same intent back as RESULT_OK under the request's code is what lets the app
        // read the authorization and call the page.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, consent)
        idle()
        return authorization
    }

    @Test
    fun googleSignInAuthorizesTheCalendarAndGivesThePageTheCode() {
        shadowOf(AccountManager.get(activity)).addAccount(Account("ana@gmail.example", "com.google"))
        googleSignIn("CALENDAR", true)
        val authorization = acceptConsent()
        assertEquals(listOf("email", "https://www.googleapis.com/auth/calendar"), authorization.grantedScopes)
        // The server auth code from the granted authorization reaches the page unchanged, followed
        // by three empty arguments, the type and the flag.
        assertEquals("receiveGoogleCode('${authorization.serverAuthCode}', '', '', '', 'CALENDAR', 'true');", pageCall)

        // Once granted, the authorization answers at once.
        googleSignIn("CALENDAR", false)
        // No consent is asked the second time, so the code is not known beforehand and only its
        // shape is checked, with the flag now 'false'.
        assertTrue(pageCall.matches(Regex("receiveGoogleCode\\('[\\w-]+', '', '', '', 'CALENDAR', 'false'\\);")))
    }

    @Test
    fun otherGoogleSignInTypesAskForTheMeetScopes() {
        shadowOf(AccountManager.get(activity)).addAccount(Account("ana@gmail.example", "com.google"))
        googleSignIn("MEET", true)
        val meet = "https://www.googleapis.com/auth/meetings.space"
        // The email scope comes first for every type; only the scopes after it differ from the
        // calendar case.
        assertEquals(listOf("email", "$meet.created", "$meet.readonly"), acceptConsent().grantedScopes)
    }

    @Test
    fun cancelledOrImpossibleGoogleSignInLeavesTheAppRunning() {
        val crashes = mutableListOf<Throwable>()
        // Collects exceptions that would otherwise end the thread, so a crash shows up as a failed
        // list comparison below.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        bridge.onClickGoogleLogin("CALENDAR", true) // no Google account on the device
        idle()
        shadowOf(AccountManager.get(activity)).addAccount(Account("ana@gmail.example", "com.google"))
        bridge.onClickGoogleLogin("CALENDAR", true)
        idle()
        // Cancelling the chooser plays the user backing out of the second attempt.
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        idle()
        assertEquals(emptyList<Throwable>(), crashes)
        assertFalse(activity.isFinishing)
        // Neither the attempt without an account nor the cancelled one may reach the page.
        assertNull(pageCall)
    }
}
