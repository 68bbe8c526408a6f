/*
 * Exposes methods to page JavaScript via @JavascriptInterface. Each one logs its own name and
 * forwards its arguments to one host callback given to the constructor. The callbacks cover
 * downloads by path or base64 data, phone calls and SMS, back navigation, media and QR uploads,
 * and the Google, Microsoft and Zoom sign-in launches. Only uploadMedia alters its input,
 * replacing a null autoSubmit or attachmentPaging with "0". The bridge keeps no state beyond these
 * callbacks.
 */
package webview.bridge

import android.webkit.JavascriptInterface
import app.main.MainActivityActions
import app.main.MainActivityAuthActions
import app.main.MainActivityCallbacks
import app.main.MainActivityInitializer
import app.main.MainActivityLaunchActions
import logging.logger

@Suppress("LongParameterList")
class JsBridge(
    private val sendSmsText: MainActivityLaunchActions,
    private val makePhoneCall: MainActivityCallbacks,
    private val uploadMediaFile: MainActivityInitializer,
    private val downloadMediaFile: MainActivityAuthActions,
    private val downloadBlobFile: MainActivityAuthActions,
    private val uploadQrCode: MainActivityLaunchActions,
    private val back: MainActivityActions,
    private val launchMicrosoftAuthFlow: MainActivityLaunchActions,
    private val launchMicrosoftEmailAuthFlow: MainActivityAuthActions,
    private val launchGoogleAuthFlow: MainActivityLaunchActions,
    private val launchZoomAuthFlow: MainActivityLaunchActions,
) {
    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread, so
     * callbacks that touch UI must switch threads themselves.
     */
    @JavascriptInterface
    fun downloadBase64(
        base64: String,
        fileName: String,
        company: String,
    ) {
        logger.logDebug { "JsBridge.downloadBase64" }
        // Takes the same three arguments as downloadFile but routes them to downloadBlobFile.
        downloadBlobFile(base64, fileName, company)
    }

    @JavascriptInterface
    fun downloadFile(
        path: String,
        fileName: String,
        company: String,
    ) {
        logger.logDebug { "JsBridge.downloadFile" }
        downloadMediaFile(path, fileName, company)
    }

    @JavascriptInterface
    fun makeCall(phone: String) {
        logger.logDebug { "JsBridge.makeCall" }
        makePhoneCall(phone)
    }

    @JavascriptInterface
    fun navigateBack() {
        logger.logDebug { "JsBridge.navigateBack" }
        back()
    }

    @JavascriptInterface
    fun onClickGoogleLogin(
        context: String,
        allowRememberContext: Boolean,
    ) {
        logger.logDebug { "JsBridge.onClickGoogleLogin" }
        // context and allowRememberContext pass through unchanged; the Microsoft email variant
        // adds domain.
        launchGoogleAuthFlow(context, allowRememberContext)
    }

    @JavascriptInterface
    fun onClickMicrosoftEmailLogin(
        context: String,
        allowRememberContext: Boolean,
        domain: String,
    ) {
        logger.logDebug { "JsBridge.onClickMicrosoftEmailLogin" }
        launchMicrosoftEmailAuthFlow(context, allowRememberContext, domain)
    }

    @JavascriptInterface
    fun onClickMicrosoftLogin(
        context: String,
        allowRememberContext: Boolean,
    ) {
        logger.logDebug { "JsBridge.onClickMicrosoftLogin" }
        launchMicrosoftAuthFlow(context, allowRememberContext)
    }

    @JavascriptInterface
    fun onClickZoomLogin(
        context: String,
        allowRememberContext: Boolean,
    ) {
        logger.logDebug { "JsBridge.onClickZoomLogin" }
        launchZoomAuthFlow(context, allowRememberContext)
    }

    @JavascriptInterface
    fun sendSMS(
        phone: String,
        text: String,
    ) {
        logger.logDebug { "JsBridge.sendSMS" }
        sendSmsText(phone, text)
    }

    @JavascriptInterface
    fun uploadMedia(
        workId: String,
        autoSubmit: String?,
        attachmentPaging: String?,
        baseUri: String?,
    ) {
        logger.logDebug { "JsBridge.uploadMedia" }
        // A null autoSubmit or attachmentPaging becomes "0", while baseUri stays nullable and
        // passes through as is.
        uploadMediaFile(workId, autoSubmit ?: "0", attachmentPaging ?: "0", baseUri)
    }

    @JavascriptInterface
    fun uploadQRCodeAuto(
        workId: String,
        start: String?,
    ) {
        logger.logDebug { "JsBridge.uploadQRCodeAuto" }
        // Unlike uploadMedia, a null start is forwarded as null.
        uploadQrCode(workId, start)
    }
}
