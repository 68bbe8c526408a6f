/*
 * Drives MainActivity end to end under Robolectric with StubServerRule running. Each test launches
 * it as the launcher would, then plays the portal page through the WebView's clients, the JsBridge
 * exposed as Android, permission answers, activity results and Play Core's FakeAppUpdateManager.
 * It checks the intents started, the dialogs shown, the values stored and the work enqueued. Many
 * effects land later, so waitUntil pumps the main looper and real time together until a condition
 * holds. Tests that set FirebaseRemoteConfig values clear them in finally, so the values never
 * carry into later tests.
 */
package pt.keymaster.fo.main

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.api.StubServerRule
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import app.main.repository
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import playstore.AppUpdateManagerFactory
import pt.keymaster.fo.R
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.work.UploadImageFromGalleryWorker
import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker
import pt.keymaster.fo.qrcode.QrCodeActivity
import webview.bridge.JsBridge

/** The main screen as the launcher starts it; the tests play the page through the bridge and the WebView's clients. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val server = StubServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var activity: MainActivity
    /**
     * These are getters rather than vals because activity is set only by launch(); reading one
     * before launch throws on the lateinit field.
     */
    private val web get() = activity.binding.webview
    private val page get() = shadowOf(web)
    private val bridge get() = page.getJavascriptInterface("Android") as JsBridge
    /**
     * create is called on every read; the tests rely on it returning the FakeAppUpdateManager the
     * activity also uses, so update state set here is seen there and the cast holds.
     */
    private val updates get() = AppUpdateManagerFactory.create(app) as FakeAppUpdateManager

    private fun launch() {
        // setup() runs create, start, resume and visible before get() returns the activity, so
        // each test starts on a fully shown screen.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            .setup().get()
    }

    /**
     * Alternates 50 ms of main-looper time with 20 ms of real sleep, so both work posted to the
     * looper and real background threads can move on. The check runs after each idle, and the test
     * fails with "timed out" once 10 s of wall time pass without it holding.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * A main-frame GET with a user gesture, no redirect and the given headers, which is enough for
     * the client methods these tests call.
     */
    private fun request(url: String, headers: Map<String, String> = emptyMap()) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }

    /** Answers the last permission request as the user would. */
    private fun answerPermissions(granted: Boolean) {
        val asked = shadowOf(activity).lastRequestedPermission
        // Granting in the application shadow first makes later permission checks agree with the
        // result delivered below; a denial leaves the permissions unchanged.
        if (granted) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        val results = IntArray(asked.requestedPermissions.size) { if (granted) PERMISSION_GRANTED else PERMISSION_DENIED }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
    }

    /**
     * The cast fails if the latest dialog is not an appcompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails when the dialog has no view with that id.
     */
    private fun dialogText(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun startLoadsThePortalWithAgentBridgeCookiesAndReportsTheOpening() {
        launch()
        assertEquals("https://mobile.portal.example", page.lastLoadedUrl)
        assertEquals("AndroidAppFOMobile", web.settings.userAgentString)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertTrue(CookieManager.getInstance().acceptCookie())
        // The upload notification channel already exists right after launch, before any upload has
        // started.
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel("fo_uploads") != null)
        // onPageStarted on a tenant page shows the loading overlay, and onPageFinished on the same
        // page hides it again.
        page.webViewClient.onPageStarted(web, "https://acme.tenants.example/home", null)
        assertEquals(View.VISIBLE, activity.binding.loading.root.visibility)
        page.webViewClient.onPageFinished(web, "https://acme.tenants.example/home")
        assertEquals(View.GONE, activity.binding.loading.root.visibility)
        // Opening the app is reported to the log service in the background, so the wait succeeds
        // once any body the rule received contains open_app.
        waitUntil { server.received().any { File(it, "body.json").readText().contains("open_app") } }
    }

    @Test
    fun pageTrafficKeepsTenantRouteTokenAndLogoutClearsThem() {
        launch()
        val vm = activity.getViewModel()
        val company = vm.updateCompanyUseCase.repository as CompanyStore
        val route = vm.updateCookiesUseCase.repository as CookiesRouteStore
        val login = vm.loginUseCase.repository as LoginTokenStore
        // After this traffic the company reads acme, the first label of the tenant host the
        // requests go to.
        page.webViewClient.shouldInterceptRequest(web, request("https://acme.tenants.example/mgmt/route"))
        // Two cookies are set on the same address, so only the route value, r9, should be stored
        // and lang ignored.
        CookieManager.getInstance().setCookie("https://acme.tenants.example/home", "lang=pt")
        CookieManager.getInstance().setCookie("https://acme.tenants.example/home", "route=r9")
        page.webViewClient.onPageFinished(web, "https://acme.tenants.example/home")
        // The token header of a request to the company props address becomes the stored login
        // token, t9.
        page.webViewClient.shouldInterceptRequest(web, request("https://acme.tenants.example/api/general/props/company", mapOf("token" to "t9")))
        waitUntil { company.getCompany() == "acme" && route.getCookiesRoute() == "r9" && login.getLoginToken() == "t9" }
        // A request to the logout address empties all three stores, which the second wait checks
        // for null.
        page.webViewClient.shouldInterceptRequest(web, request("https://acme.tenants.example/api/authentication/logout"))
        waitUntil { company.getCompany() == null && route.getCookiesRoute() == null && login.getLoginToken() == null }
    }

    @Test
    fun staticAssetsNeitherSaveCookiesNorEndTheLoading() {
        launch()
        val route = activity.getViewModel().updateCookiesUseCase.repository as CookiesRouteStore
        val before = route.getCookiesRoute()
        // This route cookie, set on the asset's address, is the value that must not be stored.
        CookieManager.getInstance().setCookie("https://acme.tenants.example/app.js", "route=r9")
        page.webViewClient.onPageStarted(web, "https://acme.tenants.example/home", null)
        // Finishing a .js address counts as an asset load: the overlay shown by onPageStarted
        // stays up and no cookie is read.
        page.webViewClient.onPageFinished(web, "https://acme.tenants.example/app.js")
        assertEquals(View.VISIBLE, activity.binding.loading.root.visibility)
        // A fixed real wait is used because there is no event to wait for when nothing should
        // happen.
        Thread.sleep(200)
        assertEquals(before, route.getCookiesRoute())
    }

    @Test
    fun outsideLinksLeaveTheAppAndOnlyHttpsTenantPagesStay() {
        launch()
        // true means the WebView must not load the address; the activity starts an ACTION_VIEW
        // intent for it instead.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, request("https://maps.example/x")))
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://maps.example/x", view.dataString)
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(web, request("https://acme.tenants.example/a")))
        // Plain http on a tenant host, and the parent domain without a tenant label, both leave
        // the WebView.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, request("http://acme.tenants.example/a")))
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, request("https://tenants.example/a")))
        // An address that reads like an asset stays in the app only on a tenant's host.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, request("https://cdn.example/static/page")))
        assertEquals("https://cdn.example/static/page", shadowOf(activity).nextStartedActivity.dataString)
        // The same static-looking path on a tenant's host is loaded in the WebView.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(web, request("https://acme.tenants.example/static/app.js")))
    }

    /** Crashlytics' recording, kept here instead of sent. */
    @Implements(FirebaseCrashlytics::class)
    class CrashLog {
        /**
         * While this shadow is active, every FirebaseCrashlytics instance adds the throwable to
         * the shared list instead of doing its own work.
         */
        @Implementation
        fun recordException(e: Throwable) { recorded += e }

        /**
         * The list is shared by all tests and never cleared, so assertions read only its last
         * entry.
         */
        companion object { val recorded = mutableListOf<Throwable>() }
    }

    @Test
    @Config(shadows = [CrashLog::class], instrumentedPackages = ["com.google.firebase.crashlytics"])
    fun webErrorsAreLoggedAndConsoleMessagesGoToTheCrashLog() {
        launch()
        page.webViewClient.onReceivedError(web, request("https://acme.tenants.example/a"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // The error code and the description are logged at error level, verbatim, in exactly this
        // format.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg == "Error code: -2; Description: net::ERR_NAME_NOT_RESOLVED" })
        // An error-level console message is logged at debug level and also recorded as an
        // exception whose message is the console text.
        page.webChromeClient.onConsoleMessage(ConsoleMessage("portal: boom", "app.js", 3, ConsoleMessage.MessageLevel.ERROR))
        assertTrue(ShadowLog.getLogs().any { it.type == Log.DEBUG && it.msg == "portal: boom" })
        assertEquals("portal: boom", CrashLog.recorded.last().message)
    }

    @Test
    fun backAsksThePageAndOffersToLeaveWhenItCannotGoBack() {
        launch()
        // Back is first offered to the page by evaluating window.AndroidBack().
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("javascript:window.AndroidBack()", page.lastEvaluatedJavascript)
        // The page answering true means it handled back itself, so no exit dialog appears.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertNull(ShadowDialog.getLatestDialog())
        // navigateBack from the page starts another evaluation, and its callback is the one
        // answered next.
        bridge.navigateBack()
        // false means the page cannot go back, so the activity offers to quit.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        val dialog = latestDialog()
        assertEquals("Sair da aplicação?", dialogText(dialog, androidx.appcompat.R.id.alertTitle))
        // Confirming finishes the activity once the main looper has run the click's work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineShowsTheNoInternetViewIgnoresBackAndOnlineReloadsThePage() {
        launch()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The activity registers its network callback after launch, so the test waits until it
        // appears before using it.
        waitUntil { connectivity.networkCallbacks.isNotEmpty() }
        val callback = connectivity.networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        // The network is reported available and then lost, which is the sequence that brings up
        // the no-internet view.
        callback.onAvailable(network)
        callback.onLost(network)
        waitUntil { activity.binding.noInternet.visibility == View.VISIBLE }
        assertEquals(View.GONE, web.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        // While offline, back does not reach the page: no JavaScript has been evaluated at all.
        assertNull(page.lastEvaluatedJavascript)
        callback.onAvailable(network)
        // Robolectric's window stays GONE, so the animation's drawable isn't told it shows; the test tells it.
        val animation = activity.binding.noInternet.findViewById<ImageView>(R.id.lottie_animation).drawable
        // setVisible sits inside the poll so the animation is told again each round; the wait ends
        // once the page has been reloaded exactly once and is shown again.
        waitUntil { animation.setVisible(true, false); page.reloadInvocations == 1 && web.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.binding.noInternet.visibility)
        // A destroyed screen no longer follows the network.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity)
        callback.onLost(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.noInternet.visibility)
    }

    @Test
    fun downloadFileSavesTheServerFileInDownloadsAndOpensIt() {
        launch()
        // The rule serves the file from its folder at the same relative path the page passes to
        // downloadFile.
        File(server.folder, "docs").mkdirs()
        File(server.folder, "docs/report.pdf").writeText("%PDF report")
        val saved = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        val written = ByteArrayOutputStream()
        // Row id 1 and a registered stream make the saved URI predictable and capture the bytes
        // written to it.
        shadowOf(app.contentResolver).apply { setNextDatabaseIdForInserts(0); registerOutputStream(saved, written) }
        // A resolve entry for viewing the saved URI makes a viewer available, so the activity
        // opens the file instead of showing the no-viewer toast.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, saved), ResolveInfo())
        bridge.downloadFile("docs/report.pdf", "report.pdf", "acme")
        // The save runs in the background, so the test waits for the viewer intent to be started.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(saved, shadowOf(activity).nextStartedActivity.data)
        assertEquals("%PDF report", written.toString())
    }

    @Test
    fun downloadBase64SavesTheFileInDownloadsAndToastsWithoutAViewer() {
        launch()
        val saved = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).apply { setNextDatabaseIdForInserts(0); registerOutputStream(saved, written) }
        // NO_WRAP keeps the base64 payload on one line, so the data URL holds no line breaks.
        bridge.downloadBase64("data:text/plain;base64," + Base64.encodeToString("olá".toByteArray(), Base64.NO_WRAP), "nota.txt", "acme")
        // No activity is registered for viewing here, so the activity shows the
        // noFileViewerAppFound toast instead of opening the file.
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.noFileViewerAppFound) }
        assertEquals("olá", written.toString())
    }

    /** Plays the page's uploadMedia, the permissions granted, up to the choice of camera, video or gallery. */
    private fun chooseUpload(choice: Int): Intent? {
        // With everything granted up front, the activity asks for nothing and goes straight to its
        // dialogs.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, POST_NOTIFICATIONS)
        // The arguments are the work id, the photo quality, the video quality and the work title,
        // as the camera intent's extras show in the test below.
        bridge.uploadMedia("42", "1", "2", "Obra")
        shadowOf(Looper.getMainLooper()).idle()
        chooseFromPermissionDialog(choice)
        // Returns the intent the choice started, or null if it started none.
        return shadowOf(activity).nextStartedActivity
    }

    private fun chooseFromPermissionDialog(choice: Int) {
        // Dismissing the first dialog and idling leaves the choice list as the latest dialog: item
        // 0 opens the camera, 1 video capture and 2 the gallery picker.
        latestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        latestDialog().listView.performItemClick(null, choice, 0)
    }

    @Test
    fun uploadMediaAsksThePermissionsThenOpensCameraVideoOrOneGalleryItem() {
        launch()
        bridge.uploadMedia("42", "1", "2", "Obra")
        // Without granted permissions, uploadMedia asks for the camera, the microphone and
        // notifications in a single request.
        assertEquals(listOf(CAMERA, RECORD_AUDIO, POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(true)
        chooseFromPermissionDialog(0)
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(MediaActivity::class.java.name, camera.component!!.className)
        // The camera intent carries the start destination plus the work id, both qualities as Ints
        // and the title.
        assertEquals(listOf("CAMERA_KEY", "42", 1, 2, "Obra"), listOf("startDest", "workId", "photoQuality", "videoQuality", "workTitle").map { camera.extras!!.get(it) })
        assertEquals("CAPTURE_KEY", chooseUpload(1)!!.getStringExtra("startDest"))
        val picker = chooseUpload(2)!!
        // A single pick comes back as the result's data URI and is forwarded to the preview
        // screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picks/1.jpg")))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals("PREVIEW_KEY", preview.getStringExtra("startDest"))
        assertEquals(Uri.parse("content://picks/1.jpg"), preview.extras!!.get("uri"))
    }

    @Test
    fun aCancelledGalleryPickerOpensAndEnqueuesNothing() {
        // The synchronous executor runs enqueued work at once, so an empty tag list means nothing
        // was enqueued, not that it is still pending.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        launch()
        // A cancelled result with no data: nothing opens, no upload work is queued and the
        // activity stays open.
        shadowOf(activity).receiveResult(chooseUpload(2)!!, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(UploadImageFromGalleryWorker::class.java.name).get().isEmpty())
        assertFalse(activity.isFinishing)
    }

    /** Gives the picked items their types, as the gallery's provider would. */
    class Picks : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only the .jpg suffix decides the type; any other path is reported as video/mp4, which is
         * how 2.mp4 counts as a video.
         */
        override fun getType(uri: Uri) = if (uri.path!!.endsWith(".jpg")) "image/jpeg" else "video/mp4"
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun severalGalleryItemsChainTheUploadWorkersAndShowTheStartedDialog() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        Robolectric.setupContentProvider(Picks::class.java, "picks")
        launch()
        val picker = chooseUpload(2)!!
        // The two items, a photo and a video, arrive as ClipData, the form a picker uses for
        // several picks.
        val clip = ClipData.newRawUri(null, Uri.parse("content://picks/1.jpg")).apply { addItem(ClipData.Item(Uri.parse("content://picks/2.mp4"))) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // The started dialog is recognised by its tvDialogTitle view.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialogTitle) != null }
        val work = WorkManager.getInstance(app)
        val photo = work.getWorkInfosByTag(UploadImageFromGalleryWorker::class.java.name).get().single()
        val video = work.getWorkInfosByTag(UploadVideoFromCameraWorker::class.java.name).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, photo.state)
        // BLOCKED is the state of work whose prerequisite has not finished, so the video upload is
        // chained behind the photo upload.
        assertEquals(WorkInfo.State.BLOCKED, video.state)
    }

    /** The WebView engine's part of the file chooser, which Robolectric's WebView lacks: the picked item. */
    @Implements(FileChooserParams::class)
    class EngineFileChooserParams {
        companion object {
            @JvmStatic
            @Implementation
            fun parseResult(resultCode: Int, data: Intent?) = data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [EngineFileChooserParams::class])
    fun theFileChooserReturnsThePickedFileToThePage() {
        launch()
        var picked: Array<Uri>? = null
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        // The lambda is the callback the page would get; it receives the picks only when the
        // chooser's result arrives.
        page.webChromeClient.onShowFileChooser(web, { picked = it }, params)
        // The chooser is started for a result, and its intent is the one answered below.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picks/doc.pdf")))
        assertEquals(listOf(Uri.parse("content://picks/doc.pdf")), picked!!.toList())
    }

    @Test
    fun uploadQrCodeOpensTheScannerWithTheWorkAndItem() {
        launch()
        bridge.uploadQRCodeAuto("42", "7")
        // The QR scanner asks for the camera permission only.
        assertEquals(listOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(true)
        val scan = shadowOf(activity).nextStartedActivity
        assertEquals(QrCodeActivity::class.java.name, scan.component!!.className)
        // The work and item ids reach the scanner as string extras.
        assertEquals("42" to "7", scan.getStringExtra("work_id") to scan.getStringExtra("item_id"))
    }

    @Test
    fun aRefusedPermissionShowsTheErrorDialog() {
        launch()
        bridge.uploadQRCodeAuto("42", "7")
        // Denying the permission leaves the scanner closed and brings up the error dialog.
        answerPermissions(false)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.error_dialog_message), dialogText(dialog, android.R.id.message))
        // The shown dialog is the one onPause closes, so it can't outlive the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun makeCallOpensTheDialer() {
        launch()
        bridge.makeCall("+351210000000")
        val call = shadowOf(activity).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL to "tel:+351210000000", call.action to call.dataString)
    }

    @Test
    fun sendSmsOpensTheMessageWithItsText() {
        launch()
        bridge.sendSMS("912000000", "Olá")
        val sms = shadowOf(activity).nextStartedActivity
        // The number goes into an smsto: URI and the text into the sms_body extra.
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:912000000", "Olá"), listOf(sms.action, sms.dataString, sms.getStringExtra("sms_body")))
    }

    @Test
    fun aRequiredUpdateStartsTheImmediateFlow() {
        // Setting minimum_app_version marks the update as required; without it the same available
        // update goes through the optional flow, as the later tests show.
        FirebaseRemoteConfig.getInstance().fetched["minimum_app_version"] = 183
        try {
            updates.setUpdateAvailable(183)
            launch()
            waitUntil { updates.isImmediateFlowVisible }
        } finally {
            // fetched belongs to the shared instance, so it is cleared even when the test fails,
            // keeping later tests on the optional path.
            FirebaseRemoteConfig.getInstance().fetched.clear()
        }
    }

    /** The Play Store's answer to the update flow that the activity launched: the user refused it. */
    private fun refuseUpdate(): android.app.AlertDialog? {
        updates.userRejectsUpdate()
        // Play Core launches its screen through the activity's update launcher (the 6th registered);
        // its fake doesn't, so the registry is told the launch happened, then gets the answer.
        val registry = activity.activityResultRegistry
        // Saving the registry's state exposes its key lists and request codes as bundle entries.
        val state = Bundle().also { registry.onSaveInstanceState(it) }
        // Marking the key as launched is what lets dispatchResult deliver the result to the
        // registered callback.
        state.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", arrayListOf("activity_rq#5"))
        registry.onRestoreInstanceState(state)
        val keys = state.getStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS")!!
        // Registered keys and request codes are parallel lists, so the key's index gives the
        // request code the result must carry.
        registry.dispatchResult(state.getIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS")!![keys.indexOf("activity_rq#5")], Activity.RESULT_CANCELED, null)
        // Null when the refusal brings up no platform alert dialog.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun aRefusedRequiredUpdateOffersToRetryOrOpenThePlayStore() {
        FirebaseRemoteConfig.getInstance().fetched["minimum_app_version"] = 183
        try {
            updates.setUpdateAvailable(183)
            launch()
            waitUntil { updates.isImmediateFlowVisible }
            val dialog = refuseUpdate()!!
            assertEquals("Actualização Obrigatória", shadowOf(dialog).title)
            // The immediate flow is closed after the refusal, so the next wait shows that retry
            // opened it again.
            assertFalse(updates.isImmediateFlowVisible)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { updates.isImmediateFlowVisible }
            // The negative button opens the store page for the package instead of retrying.
            refuseUpdate()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("market://details?id=" + app.packageName, shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            FirebaseRemoteConfig.getInstance().fetched.clear()
        }
    }

    @Test
    fun aRefusedOptionalUpdateAsksNothingMore() {
        updates.setUpdateAvailable(183)
        launch()
        waitUntil { updates.isConfirmationDialogVisible }
        // With no minimum set the update is optional, so refusing it shows no dialog.
        assertNull(refuseUpdate())
    }

    @Test
    fun anOptionalUpdateDownloadsInTheBackgroundAndOffersToInstall() {
        updates.setUpdateAvailable(183)
        launch()
        waitUntil { updates.isConfirmationDialogVisible }
        // An optional update only asks for confirmation and never starts the immediate flow.
        assertFalse(updates.isImmediateFlowVisible)
        // Steps the fake through acceptance, download start and download end, as the Play Store
        // would.
        updates.userAcceptsUpdate()
        updates.downloadStarts()
        updates.downloadCompletes()
        waitUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("A actualização foi descarregada", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // The snackbar's action starts the install, which the fake shows as its install splash
        // screen.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(updates.isInstallSplashScreenVisible)
    }
}
