/*
 * Hosts a web page in a WebView and connects it to native features: calls, SMS, media and QR
 * uploads, file downloads, sign-in and Play updates. onCreate checks the inflated layout,
 * configures the WebView and exposes a JsBridge as "Android". The bridge leads to methods here,
 * built from their names and signatures. Those methods store request details in fields, then ask
 * for permissions through launchers registered at construction. Sign-in flows record authType and
 * consent flags before leaving the app. When the redirect comes back through onCreate or
 * onNewIntent, handleAuthCallback reads them and calls a receive function in the page.
 */
package pt.keymaster.fo.main

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ExperimentalGetImage
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowMetricsCalculator
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import playstore.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import compat.NotificationChannelHelper
import core.CoreService
import databinding.ActivityBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import layouts.LoadingBinding
import listeners.SuccessListenerAdapter
import pt.keymaster.fo.coreui.components.NoInternetView
import app.main.ActivityInitCoroutine
import androidx.appcompat.app.AppCompatActivity
import app.main.BlobDownloadCoroutine
import app.main.DialogClickListener
import app.main.DialogDismissListener
import app.main.LifecycleStateCollector
import app.main.MainActivityActions
import app.main.MainActivityAuthActions
import app.main.MainActivityCallbacks
import app.main.MainActivityClickHandler
import app.main.MainActivityDeferredAction
import app.main.MainActivityInitializer
import app.main.MainActivityLaunchActions
import app.main.MainActivityMultiCallback
import app.main.MainActivityPairHandler
import app.main.MainActivityResultHandler
import app.main.MainViewModel
import app.main.MediaDownloadCoroutine
import app.main.NetworkStatusCollector
import app.main.OpenAppCoroutine
import app.main.UpdateListener
import app.main.ViewModelFactoryProvider
import app.main.ViewModelStoreProvider
import app.media2.PermissionChecker
import app.diagnostics.ConnectivityMonitor
import app.logging.Logger
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.main.EnqueueUploadsCoroutine
import kotlinx.coroutines.coroutineScope
import pt.keymaster.fo.model.Sms
import webview.bridge.AppWebChromeClient
import webview.bridge.AppWebViewClient
import webview.bridge.JsBridge
import app.auth.SignInPages
import app.auth.google.GoogleIdTokenOption
import app.main.GoogleCredentialSignInCoroutine
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Extends the Hilt-generated base class, which performs the field injection of
 * networkStatusTracker for this activity.
 */
@ExperimentalGetImage
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Holds only the most recently created dialog; showRetryDialog, showErrorDialog and
     * showPermissionRationale each overwrite it, and onPause dismisses whichever one it holds.
     */
    var dialog: AlertDialog? = null
    lateinit var coreService: CoreService
    lateinit var binding: ActivityBinding
    lateinit var listener: UpdateListener
    /**
     * Chooses the saveDownload branch: true downloads from path, false from blob. It stays null
     * until downloadFile or downloadBlob runs, and saveDownload's !! throws in that case.
     */
    private var useFilePath: Boolean? = null
    private var path: String? = null
    private var blob: String? = null
    private var fileName: String? = null
    private var company: String? = null
    /**
     * Receives the item id from uploadQrCode; fileType is written by both uploadQrCode and
     * uploadMediaFile, so the most recent call wins.
     */
    var mediaUrl: String? = null
    var fileType: String? = null
    /**
     * Photo and video qualities parsed by uploadMediaFile; each is null when its text is not a
     * whole number.
     */
    var requestCodeA: Int? = null
    var requestCodeB: Int? = null
    var pendingUrl: String? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by startUpdate to record whether the flow last requested was IMMEDIATE.
     */
    var immediateUpdate: Boolean = false
    var updateCount: Int = 0
    /**
     * Auth state written by the launch*AuthFlow methods before leaving the app and read by
     * handleAuthCallback when the redirect returns. A flow only overwrites the fields it sets, so
     * values from an earlier flow remain.
     */
    private var clientId: String? = null
    private var authType: String? = null
    private var needsConsent: Boolean = false
    private var emailFlag: Boolean = false
    private var emailAddress: String? = null
    /**
     * Starts true and is set to false by stopLoading; nothing in this class sets it back to true.
     */
    var isFirstLoad: Boolean = true

    val remoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Created on the first getAppUpdateManager call rather than at construction.
     */
    private val appUpdateManager: Lazy<AppUpdateManager> = lazy { AppUpdateManagerFactory.create(this) }

    /**
     * SupervisorJob keeps one failing child from cancelling the others; onDestroy cancels the
     * whole scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Resolved on the first getViewModel call, which then returns the same instance each time.
     */
    private val viewModelLazy = ViewModelLazy(
        MainViewModel::class,
        ViewModelStoreProvider(this, 0),
        ViewModelFactoryProvider(this),
        ViewModelStoreProvider(this, 1)
    )

    val credentialManager = CredentialManager.create(this)

    /**
     * Launchers are registered as field initializers so registration happens before the activity
     * reaches STARTED, which registerForActivityResult requires. Each handler gets its own index,
     * so results are routed separately.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            MainActivityResultHandler(this, 0)
        )

    /** Handles permissions. */
    private val mediaPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            MainActivityResultHandler(this, 1)
        )

    /**
     * Asks for the single CAMERA permission; uploadQrCode is the caller.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            MainActivityResultHandler(this, 2)
        )

    /** Handles media picker. */
    val mediaPickerLauncher =
        registerForActivityResult(
            ActivityResultContracts
                .PickMultipleVisualMedia(5),
            MainActivityResultHandler(this, 3)
        )

    val startActivityLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MainActivityResultHandler(this, 4)
        )

    /** Handles update result. */
    private val updateLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
            MainActivityResultHandler(this, 5)
        )

    /**
     * Uses a separate handler from updateLauncher, so results from flows started through it are
     * handled apart.
     */
    val updateRetryLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
            MainActivityResultHandler(this, 6)
        )

    companion object {
        const val STATE_IDLE = 0

        @JvmStatic
        fun logMessage(message: String) {
            // Wrapping the text in an Exception makes Crashlytics store it as a non-fatal report,
            // with a stack trace that points here.
            val ex = Exception(message)
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Launches the app update flow.
     *
     * @param requestCode The [AppUpdateType] of the flow.
     */
    fun startUpdate(appUpdateInfo: AppUpdateInfo?, requestCode: Int) {
        // Recorded before the null check, so the flag changes even when no flow starts.
        immediateUpdate = requestCode == AppUpdateType.IMMEDIATE
        val uM = getAppUpdateManager()

        val updateOptions = AppUpdateOptions.newBuilder(requestCode).build()
        // With no update info the call does nothing and no result reaches updateLauncher.
        if (appUpdateInfo != null) {
            uM.startUpdateFlowForResult(appUpdateInfo, updateLauncher, updateOptions)
        }
    }

    /** The update check under the name the remote config's completion calls. */
    fun checkAppUpdate() = checkForAppUpdate()

    fun checkForAppUpdate() {
        // The info is fetched asynchronously; only a successful fetch reaches callback 7, so a
        // failure is silently dropped.
        val appUpdateInfoTask = getAppUpdateManager().appUpdateInfo
        val onSuccess = MainActivityMultiCallback(this, 7)
        appUpdateInfoTask.addOnSuccessListener(SuccessListenerAdapter(onSuccess, 2))
    }

    fun requestStoragePermission() {
        // From API 29 on no storage permission is checked, so saving proceeds at once; on API 28
        // or lower it proceeds only when the permission is already granted.
        if (Build.VERSION.SDK_INT > 28 ||
            ContextCompat.checkSelfPermission(
                this,
                WRITE_EXTERNAL_STORAGE
            ) == PERMISSION_GRANTED
        ) {
            saveDownload()
        } else if (Build.VERSION.SDK_INT <= 28) {
            val list = mutableListOf(WRITE_EXTERNAL_STORAGE)
            list.add(WRITE_EXTERNAL_STORAGE)
            val permissions = list.toTypedArray()
            // The grant result reaches handler 0 rather than returning here.
            storagePermissionLauncher.launch(permissions)
        }
    }

    /**
     * Requests the camera and media permissions to access/save files.
     *
     * On Android 9 (Pie) or lower, this method request the [CAMERA],
     * [RECORD_AUDIO], and [WRITE_EXTERNAL_STORAGE] permissions.
     *
     * On Android 13 (Tiramisu) or higher, this method request the [CAMERA],
     * [RECORD_AUDIO], and [POST_NOTIFICATIONS] permissions.
     */
    fun requestPermissions() {
        // When everything is already granted, initialization runs directly on the main thread and
        // no dialog is shown.
        if (PermissionChecker.hasAllPermissions(this@MainActivity)) {
            lifecycleScope.launch(Dispatchers.Main) { ActivityInitCoroutine(this@MainActivity)(this) }
            return
        }

        // Example: on API 34 the request is CAMERA, RECORD_AUDIO and POST_NOTIFICATIONS; on API 28
        // it is CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE; on APIs 29 to 32 only the first
        // two.
        val list = mutableListOf<String>()
        list.add(CAMERA)
        list.add(RECORD_AUDIO)
        // Storage
        if (Build.VERSION.SDK_INT <= 28) {
            list.add(WRITE_EXTERNAL_STORAGE)
        }
        // Notifications
        if (Build.VERSION.SDK_INT >= 33) {
            list.add(POST_NOTIFICATIONS)
        }

        mediaPermissionLauncher.launch(list.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first, because it is where the Hilt base performs injection.
        super.onCreate(savedInstanceState)

        // Inflate view
        val rootView = layoutInflater.inflate(2131492892, null, false)
        val layout = rootView as ConstraintLayout
        // Each required child is looked up by ID. A missing one throws with its resource name, so
        // a layout mismatch fails at startup instead of at first use.
        val loadingView = ViewBindings.findChildViewById<View>(rootView, 2131296552)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(2131296552)
            )
        // These two animation views are checked only for presence; LoadingBinding keeps just the
        // container.
        if (ViewBindings.findChildViewById<LottieAnimationView>(loadingView, 2131296357) == null) {
            throw NullPointerException(
                "Missing required view with ID: " + loadingView.resources.getResourceName(2131296357)
            )
        }
        if (ViewBindings.findChildViewById<LottieAnimationView>(loadingView, 2131296555) == null) {
            throw NullPointerException(
                "Missing required view with ID: " + loadingView.resources.getResourceName(2131296555)
            )
        }
        val loading = LoadingBinding(loadingView as ConstraintLayout, 13)
        val noInternet = ViewBindings.findChildViewById<NoInternetView>(rootView, 2131296636)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(2131296636)
            )
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, 2131296682)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(2131296682)
            )
        val webview = ViewBindings.findChildViewById<WebView>(rootView, 2131296853)
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(2131296853)
            )
        // binding must be assigned here, before any callback below can read it.
        binding = ActivityBinding(layout, loading, noInternet, progressBar, webview, 0)
        setContentView(layout)

        val defaults = mapOf("minimum_app_version" to 182)
        // The default applies until fetchAndActivate completes and activates fetched values.
        remoteConfig.setDefaultsAsync(defaults)

        remoteConfig
            .fetchAndActivate()
            .addOnCompleteListener(this, MainActivityResultHandler<Any?>(this, 7))

        val view = binding.webview
        // The client reports page events back through these callbacks, including the startLoading,
        // stopLoading and logError methods of this activity.
        view.webViewClient = AppWebViewClient(
            MainActivityMultiCallback(this, 1),
            MainActivityMultiCallback(this, 2),
            MainActivityMultiCallback(this, 3),
            MainActivityDeferredAction(this, 1),
            MainActivityActions(
                0, this, MainActivity::class.java, "startLoading", "startLoading()V", 0, 0
            ),
            MainActivityActions(
                0, this, MainActivity::class.java, "stopLoading", "stopLoading()V", 0, 1
            ),
            MainActivityMultiCallback(this, 4),
            MainActivityCallbacks(
                1, this, MainActivity::class.java, "logError", "logError(Ljava/lang/String;)V", 0, 0
            ),
        )
        view.webChromeClient = AppWebChromeClient(
            MainActivityMultiCallback(this, 5),
            MainActivityPairHandler(this, 0)
        )

        val settings = view.settings

        // JavaScript must stay enabled or the page cannot call the Android bridge.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true // Enable support for DOM storage APIs, such as localStorage or sessionStorage

        // Makes the WebView honour the page's viewport meta tag instead of a fixed narrow width.
        settings.useWideViewPort = true

        settings.setSupportZoom(true)
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.builtInZoomControls = true
        settings.displayZoomControls = false

        // Determine if device is a tablet or phone
        WindowInfoTracker.getOrCreate(this).windowLayoutInfo(this as Context)
        // Width is converted to dp. Example: 1080 px at density 2.625 gives 411 dp, which gets the
        // mobile agent; 1600 px at density 2.0 gives 800 dp, which gets the tablet agent.
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this as Context).bounds
        val dp = (metrics.width() / resources.displayMetrics.density).toInt()
        val isTablet = dp >= 720
        // The page can tell the layout apart by this user agent string, which replaces the default
        // one entirely.
        settings.userAgentString = if (isTablet) {
            "AndroidAppFOTablet"
        } else {
            "AndroidAppFOMobile"
        }

        // Each bridge entry is built from the name and signature of a method of this activity, so
        // renaming one of those methods requires changing the matching string.
        val bridge = JsBridge(
            MainActivityLaunchActions(
                2, this, MainActivity::class.java, "sendSmsText", "sendSmsText(Ljava/lang/String;Ljava/lang/String;)V", 0, 2
            ),
            MainActivityCallbacks(
                1, this, MainActivity::class.java, "makePhoneCall", "makePhoneCall(Ljava/lang/String;)V", 0, 1
            ),
            MainActivityInitializer(
                4, this, MainActivity::class.java, "uploadMediaFile", "uploadMediaFile(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0
            ),
            MainActivityAuthActions(
                3, this, MainActivity::class.java, "downloadFile", "downloadFile(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 0
            ),
            MainActivityAuthActions(
                3, this, MainActivity::class.java, "downloadBlob", "downloadBlob(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 1
            ),
            MainActivityLaunchActions(
                2, this, MainActivity::class.java, "uploadQrCode", "uploadQrCode(Ljava/lang/String;Ljava/lang/String;)V", 0, 3
            ),
            MainActivityActions(
                0, this, MainActivity::class.java, "back", "back()V", 0, 2
            ),
            MainActivityLaunchActions(
                2, this, MainActivity::class.java, "launchMicrosoftAuthFlow", "launchMicrosoftAuthFlow(Ljava/lang/String;Z)V", 0, 4
            ),
            MainActivityAuthActions(
                3, this, MainActivity::class.java, "launchMicrosoftEmailAuthFlow", "launchMicrosoftEmailAuthFlow(Ljava/lang/String;ZLjava/lang/String;)V", 0, 2
            ),
            MainActivityLaunchActions(
                2, this, MainActivity::class.java, "launchGoogleAuthFlow", "launchGoogleAuthFlow(Ljava/lang/String;Z)V", 0, 0
            ),
            MainActivityLaunchActions(
                2, this, MainActivity::class.java, "launchZoomAuthFlow", "launchZoomAuthFlow(Ljava/lang/String;Z)V", 0, 1
            ),
        )
        // Page scripts reach the bridge as the global object named Android.
        view.addJavascriptInterface(bridge, "Android")

        val cookieManager = CookieManager.getInstance()
        // Cookies are accepted globally here, and third-party cookies for this WebView, which the
        // next call needs the instance for.
        cookieManager.setAcceptCookie(true)

        // Pass the WebView instance
        cookieManager.setAcceptThirdPartyCookies(binding.webview, true)

        binding.webview.settings.setDatabaseEnabled(true)

        // back() dispatches through this dispatcher, so the page's back and the system back run
        // the same callback.
        onBackPressedDispatcher.addCallback(this, onBackPressed = MainActivityMultiCallback(this, 8))

        // Handles the close click of the no internet view
        binding.noInternet.setOnCloseClickListener { MainActivityDeferredAction(this, 2)() }
        // Runs in appScope and not lifecycleScope, so the collector keeps running while the
        // activity is stopped; onDestroy cancels it.
        appScope.launch { NetworkStatusCollector(this@MainActivity)(this) }

        // Observe lifecycle changes
        lifecycleScope.launch { LifecycleStateCollector(this@MainActivity)(this) }

        // Create the notification channel, if applicable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so older devices skip this block.
            val service = getSystemService(Context.NOTIFICATION_SERVICE)
            val nm = service as NotificationManager
            val id = getString(2131886312)

            // The helper calls run in this order around newChannel; the light colour is set before
            // the channel is registered.
            NotificationChannelHelper.prepareChannels()
            val channel = NotificationChannelHelper.newChannel(id, getString(2131886313))
            NotificationChannelHelper.setUpChannel(channel)
            NotificationChannelHelper.adjustChannel(channel)
            channel.lightColor = ContextCompat.getColor(this, 2131100406)
            NotificationChannelHelper.finishChannel(channel)

            // Registering an existing channel id again does not create a duplicate channel.
            nm.createNotificationChannel(channel)
        }

        val viewModel = getViewModel()
        // Runs on IO in viewModelScope, so the work is not tied to this activity's lifecycle.
        viewModel.viewModelScope.launch(Dispatchers.IO) { OpenAppCoroutine(viewModel).execute() }

        // On a cold start the auth redirect arrives in the launching intent; later redirects come
        // through onNewIntent.
        handleAuthCallback(intent.data, null)
        // Clearing with true also deletes disk-cached files, so the first load is fetched fresh.
        binding.webview.clearCache(true)
        binding.webview.loadUrl("https://mobile.portal.example")
    }

    override fun onDestroy() {
        // The listener is lateinit and may never have been set; the check avoids an
        // uninitialized-property exception.
        if (::listener.isInitialized) {
            val uM = getAppUpdateManager()
            uM.unregisterListener(listener)
        }
        // Stops the network collector started in onCreate, which lifecycleScope would not cancel.
        appScope.cancel()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Redirects that reach the running activity are handled here with the same logic as in
        // onCreate.
        handleAuthCallback(intent.data, null)
    }

    override fun onPause() {
        // Dismissing here keeps a dialog from outliving the visible activity.
        dialog?.dismiss()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Update status is rechecked on each resume, and the success result goes to callback 0.
        val appUpdateInfo = getAppUpdateManager().appUpdateInfo
        val onSuccess = MainActivityMultiCallback(this, 0)
        appUpdateInfo.addOnSuccessListener(SuccessListenerAdapter(onSuccess, 1))
    }

    fun saveDownload() {
        // Same version and permission test as requestStoragePermission; when it fails, nothing is
        // downloaded.
        if (Build.VERSION.SDK_INT > 28 ||
            ContextCompat.checkSelfPermission(
                this,
                WRITE_EXTERNAL_STORAGE
            ) == PERMISSION_GRANTED
        ) {
            // Preconditions: downloadFile or downloadBlob must have set useFilePath, fileName,
            // company and either path or blob; otherwise a !! throws.
            if (useFilePath!!) {
                val viewModel = getViewModel()
                // Values are copied to locals before launching, so the coroutine keeps them even
                // if a later download request overwrites the fields.
                val path = this.path!!
                val fileName = this.fileName!!
                val company = this.company!!
                viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                ) { MediaDownloadCoroutine(viewModel, path, fileName, company).execute() }
            } else {
                val viewModel = getViewModel()
                val blob = this.blob!!
                val fileName = this.fileName!!
                val company = this.company!!
                viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                ) { BlobDownloadCoroutine(viewModel, blob, fileName, company).execute() }
            }
        }
    }

    fun getAppUpdateManager(): AppUpdateManager = appUpdateManager.value

    fun getViewModel(): MainViewModel = viewModelLazy.value

    /** The view model under the name the main screen's helpers read it by. */
    val viewModel: MainViewModel @JvmName("viewModel") get() = getViewModel()

    /** Escapes a value for use inside a single-quoted JavaScript string. */
    private fun escapeJs(value: String?): String? =
        value?.replace("\\", "\\\\")
            ?.replace("'", "\\'")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")

    /** Passes the authorization code of an auth redirect or a Google token to the web page. */
    fun handleAuthCallback(it: Uri?, googleToken: String?) {
        // Neither a redirect nor a token: nothing to pass to the page.
        if (it == null && googleToken == null) {
            return
        }
        // A non-null token takes the final branch, and any Uri given with it is ignored.
        if (it != null && googleToken == null) {
            if (it.scheme == "msauth") {
                // Escaping keeps the code inside the quotes. Example: a code ab'c becomes ab\'c.
                // Backslashes are doubled first, so the backslash added before a quote is not
                // doubled again. A missing code parameter reaches the page as the text null.
                val queryParameter = escapeJs(it.getQueryParameter("code"))
                // Only authType "EMAIL", set by launchMicrosoftEmailAuthFlow, gets the email flag
                // and address.
                if (authType == "EMAIL") {
                    binding.webview.evaluateJavascript(
                        "receiveMicrosoftEmailCode('$queryParameter', '$clientId', " +
                            "'msauth://debug.app.example/REDIRECT_SIGNATURE_HASH', " +
                            "'$authType', '$emailFlag', '$emailAddress');",
                        null
                    )
                } else {
                    binding.webview.evaluateJavascript(
                        "receiveMicrosoftCode('$queryParameter', '$clientId', " +
                            "'msauth://debug.app.example/REDIRECT_SIGNATURE_HASH', " +
                            "'$authType', '$needsConsent');",
                        null
                    )
                }
            } else if (it.scheme == "googleauth") {
                // The empty arguments fill the receiveGoogleCode parameters that the token path in
                // the final branch also leaves empty.
                val queryParameter = escapeJs(it.getQueryParameter("code"))
                binding.webview.evaluateJavascript(
                    "receiveGoogleCode('$queryParameter', '', '', '', '$authType', '$needsConsent');",
                    null
                )
            } else if (it.scheme == "zoomauth") {
                val queryParameter = escapeJs(it.getQueryParameter("code"))
                // Redirects with any scheme other than msauth, googleauth or zoomauth fall through
                // without effect.
                binding.webview.evaluateJavascript(
                    "receiveZoomCode('$queryParameter', 'zoomauth://app.example/zoomauth', " +
                        "'$authType', '$needsConsent');",
                    null
                )
            }
        } else {
            // Booleans are interpolated as the quoted strings 'true' or 'false', not as JavaScript
            // booleans.
            binding.webview.evaluateJavascript(
                "receiveGoogleCode('${escapeJs(googleToken)}', '', '', '', '$authType', '$needsConsent');",
                null
            )
        }
    }

    /** Shows a snackbar once the update has been downloaded. */
    fun showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until the action is tapped or it is
        // dismissed.
        val snackbar = Snackbar.make(
            findViewById(2131296408),
            "A actualiza\u00e7\u00e3o foi descarregada",
            Snackbar.LENGTH_INDEFINITE
        )
        // Tapping the install action is handled by click handler 0.
        snackbar.setAction("Instalar", MainActivityClickHandler(this, 0))
        snackbar.setActionTextColor(ContextCompat.getColor(this, 2131100406))
        snackbar.show()
    }

    /** Constructs the update retrying dialog. */
    fun showRetryDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setTitle(getString(2131886174))
        // Not cancelable: only the two buttons can close the dialog.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton(getString(2131886172), DialogDismissListener(2))
        dialogBuilder.setPositiveButton(2131886173, DialogClickListener(this, 4))
        // Stored in dialog so onPause can dismiss it.
        dialog = dialogBuilder.create()
        dialog?.show()
    }

    /** Show no internet view. */
    fun showNoInternet() {
        // Logged as a non-fatal Crashlytics report through logMessage.
        logMessage("No internet")

        // The WebView is hidden rather than destroyed, so its state remains for when it is shown
        // again.
        binding.webview.visibility = View.GONE
        binding.noInternet.visibility = View.VISIBLE
        binding.noInternet.refresh()
    }

    fun showErrorDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(this)
        dialogBuilder.setMessage(getString(2131886333))
        dialogBuilder.setPositiveButton(2131886332, DialogClickListener(this, 2))
        // Cancelling by back or an outside tap goes to its own listener instead of the
        // positive-button handler.
        dialogBuilder.setOnCancelListener(DialogDismissListener(0))
        dialog = dialogBuilder.create()
        dialog?.show()
    }

    fun showPermissionRationale() {
        // The dialog is shown only when hasAllPermissions returns true; otherwise the call does
        // nothing.
        if (PermissionChecker.hasAllPermissions(this)) {
            val dialogBuilder = MaterialAlertDialogBuilder(this)
            dialogBuilder.setTitle(getString(2131886188))
            // The dismiss listener runs however the dialog closes, including through the positive
            // button.
            dialogBuilder.setOnDismissListener(DialogClickListener(this, 3))
            dialogBuilder.setPositiveButton(2131886185, DialogDismissListener(1))
            dialog = dialogBuilder.create()
            dialog?.show()
        }
    }

    /** Show webview. */
    fun showWebView() {
        logMessage("WebView loaded")

        // Hides both the offline view and the loading overlay, so the page shows whichever state
        // came before.
        binding.noInternet.visibility = View.GONE
        // Hide the loading overlay
        binding.loading.root.visibility = View.GONE
        binding.webview.visibility = View.VISIBLE
    }

    /** Follows the network for the offline view (NetworkStatusCollector). */
    @Inject lateinit var networkStatusTracker: ConnectivityMonitor

    /** The loading overlay covers the first page load; later loads keep the page on screen. */
    fun startLoading() {
        // Pages that start loading after the first one has finished keep the current content
        // instead of showing the overlay.
        if (isFirstLoad) {
            binding.loading.root.visibility = View.VISIBLE
        }
    }

    fun stopLoading() {
        // Clearing the flag before hiding the overlay stops later startLoading calls from showing
        // it again.
        isFirstLoad = false
        binding.loading.root.visibility = View.GONE
    }

    /** The page's navigateBack does what the system back does. */
    fun back() = onBackPressedDispatcher.onBackPressed()

    fun logError(message: String) = Logger.logError(message)

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user places the call, so no
     * call permission is needed.
     */
    fun makePhoneCall(phone: String) = startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))

    fun sendSmsText(phone: String, text: String) {
        val sms = Sms(phone, text)
        // The smsto: URI carries the number and the sms_body extra prefills the text in the
        // messaging app.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.number)).putExtra("sms_body", sms.content))
    }

    /** Keeps the work and the qualities the media screen gets, then asks for the permissions. */
    fun uploadMediaFile(workId: String, photoQuality: String, videoQuality: String, workTitle: String?) {
        fileType = workId
        // Example: "80" becomes 80, while "high" becomes null.
        requestCodeA = photoQuality.toIntOrNull()
        requestCodeB = videoQuality.toIntOrNull()
        pendingUrl = workTitle
        // Permissions are asked only after all four fields are stored, so the code that runs
        // afterwards sees the new values.
        requestPermissions()
    }

    fun downloadFile(path: String, fileName: String, company: String) {
        // downloadFile and downloadBlob differ only in useFilePath and in which source field they
        // fill; both end in requestStoragePermission, which saves at once or after the grant.
        useFilePath = true
        this.path = path
        this.fileName = fileName
        this.company = company
        requestStoragePermission()
    }

    fun downloadBlob(blob: String, fileName: String, company: String) {
        useFilePath = false
        this.blob = blob
        this.fileName = fileName
        this.company = company
        requestStoragePermission()
    }

    /** QrCodeActivity gets the work and the item once the camera is allowed. */
    fun uploadQrCode(workId: String, itemId: String?) {
        fileType = workId
        mediaUrl = itemId
        // The grant result reaches handler 2, which reads the fileType and mediaUrl stored just
        // above.
        cameraPermissionLauncher.launch(CAMERA)
    }

    /**
     * coroutineScope suspends the caller until the upload work and all of its child coroutines
     * finish.
     */
    suspend fun enqueueUploads(uris: List<Uri>) = coroutineScope { EnqueueUploadsCoroutine(uris, this@MainActivity)(this) }

    /** The no-internet view's animation starts when the network is back: the page reloads. */
    fun clearAppData() {
        MainActivityDeferredAction(this, 3)()
    }

    /** When the animation ends the page shows again. */
    fun openAppSettingsNetwork() {
        MainActivityDeferredAction(this, 4)()
    }

    /** Sign-in: the page asks for a provider; the redirect brings the code back (handleAuthCallback). */
    fun launchMicrosoftAuthFlow(context: String, allowRememberContext: Boolean) {
        // The client id is recorded so handleAuthCallback can send it to the page with the code.
        clientId = SignInPages.MICROSOFT_CLIENT_ID
        authType = context
        needsConsent = allowRememberContext
        // The sign-in page opens outside the app; the null argument means no domain is passed,
        // unlike the email variant.
        startActivity(Intent(Intent.ACTION_VIEW, SignInPages.microsoft(SignInPages.MICROSOFT_CLIENT_ID, null)))
    }

    /** The page gets this sign-in's flag and address back when authType is "EMAIL". */
    fun launchMicrosoftEmailAuthFlow(context: String, allowRememberContext: Boolean, domain: String) {
        clientId = SignInPages.MICROSOFT_CLIENT_ID
        authType = context
        // This flow sets emailFlag instead of needsConsent, so needsConsent keeps any earlier
        // value.
        emailFlag = allowRememberContext
        emailAddress = domain
        startActivity(Intent(Intent.ACTION_VIEW, SignInPages.microsoft(SignInPages.MICROSOFT_CLIENT_ID, domain)))
    }

    /** Credential Manager, then the authorization; a cancelled or failed sign-in ends in the failure listener. */
    fun launchGoogleAuthFlow(context: String, allowRememberContext: Boolean) {
        authType = context
        needsConsent = allowRememberContext
        // The request asks Credential Manager only for the Google ID token option.
        val request = GetCredentialRequest.Builder().addCredentialOption(GoogleIdTokenOption()).build()
        // lifecycleScope cancels the sign-in if the activity is destroyed before it finishes.
        lifecycleScope.launch {
            try {
                GoogleCredentialSignInCoroutine(this@MainActivity, request, context)(this)
            } catch (e: GetCredentialException) {
                // Only GetCredentialException is routed to the failure listener; any other
                // exception propagates out of the coroutine.
                getGSignInFailureListener().onFailure(e)
            }
        }
    }

    fun launchZoomAuthFlow(context: String, allowRememberContext: Boolean) {
        authType = context
        needsConsent = allowRememberContext
        // No clientId is set here; the Zoom redirect call in handleAuthCallback does not use it.
        startActivity(Intent(Intent.ACTION_VIEW, SignInPages.zoom(SignInPages.ZOOM_CLIENT_ID)))
    }

    /** The authorization goes on in ActivityCallback's last branch. */
    fun getGSignInSuccessListener() = OnSuccessListener<AuthorizationResult> { MainActivityMultiCallback(this, 9)(it) }

    /**
     * A failure is only logged; nothing is sent to the page.
     */
    fun getGSignInFailureListener() = OnFailureListener { Logger.logError("Google sign-in failed", it) }
}
