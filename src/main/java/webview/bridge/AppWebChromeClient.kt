/*
 * Chrome client for the WebView that hands events to host callbacks. Console output is both logged
 * and passed to toastMessage. Permission requests only get the default handling plus a log line.
 * File-chooser requests go to openMediaChooser together with WebView's result callback.
 */
package webview.bridge

import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.main.MainActivityMultiCallback
import app.main.MainActivityPairHandler
import logging.logger

@Suppress("LongParameterList")
class AppWebChromeClient(
    private val toastMessage: MainActivityMultiCallback,
    private val openMediaChooser: MainActivityPairHandler,
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        logger.logDebug { consoleMessage.message() }
        toastMessage(consoleMessage.message())
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        super.onPermissionRequest(request)
        logger.logDebug { "AppWebChromeClient.onPermissionRequest" }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        // The host handles the file selection
        openMediaChooser(fileChooserParams, filePathCallback)

        // Returning true tells WebView the chooser is handled here, so whoever receives
        // filePathCallback must invoke it to finish the request.
        return true
    }
}
