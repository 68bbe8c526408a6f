/*
 * Watches navigation and requests in the WebView and turns them into host callbacks. Page start
 * and finish drive startLoading and stopLoading, and finished pages hand their cookies to
 * saveCookies. Each intercepted request is checked by URL suffix to save the company domain, call
 * login with the request headers, or log out, and is then passed on to default loading. Navigation
 * stays in the WebView only for https tenant hosts, and other links go to openExternalLink. Static
 * assets, judged by a loose text test, are skipped by most hooks.
 */
package webview.bridge

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.main.MainActivityActions
import app.main.MainActivityCallbacks
import app.main.MainActivityDeferredAction
import app.main.MainActivityMultiCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.logger

class AppWebViewClient(
    private val saveCompanyDomain: MainActivityMultiCallback,
    private val saveCookies: MainActivityMultiCallback,
    private val login: MainActivityMultiCallback,
    private val logout: MainActivityDeferredAction,
    private val startLoading: MainActivityActions,
    private val stopLoading: MainActivityActions,
    private val openExternalLink: MainActivityMultiCallback,
    private val logError: MainActivityCallbacks,
) : WebViewClient() {
    /**
     * Matches on substring and suffix only: any URL containing "static" counts, and "app.js?v=2"
     * does not count unless it contains "static".
     */
    private fun String.isStaticAsset() = contains("static") ||
        endsWith("js") ||
        endsWith("svg") ||
        endsWith("ico") ||
        endsWith("ttf") ||
        endsWith("png") ||
        endsWith("css")

    /**
     * True only for https URLs whose lowercased host ends in ".tenants.example"; a URL with no
     * host is never a tenant page.
     */
    private fun Uri.isTenantPage(): Boolean {
        val hostName = host?.lowercase() ?: return false
        return scheme.equals("https", ignoreCase = true) && hostName.endsWith(".tenants.example")
    }

    override fun onPageFinished(
        view: WebView,
        url: String?,
    ) {
        // The same asset filter as onPageStarted keeps startLoading and stopLoading paired on the
        // same URLs.
        if (url != null && url.isStaticAsset().not()) {
            logger.logError { "onPageFinished url: $url" }
            // getCookie gives null when the URL has no cookies; nothing is saved then, but loading
            // still stops.
            val cookies = CookieManager.getInstance().getCookie(url)
            if (cookies != null) {
                saveCookies(cookies)
            }
            stopLoading()
        }
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        if (url != null && url.isStaticAsset().not()) {
            logger.logError { "onPageStarted url: $url" }
            startLoading()
            // For assets even the superclass call is skipped.
            super.onPageStarted(view, url, favicon)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
        // Both fields are read through ?., so a null error still logs, with "null" in the text.
        logError("Error code: ${error?.errorCode}; Description: ${error?.description}")
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        logError("Error code: ${errorResponse?.statusCode}; ReasonPhrase: ${errorResponse?.reasonPhrase}")
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler?,
        error: SslError?,
    ) {
        // Cancelling stops the load rather than continuing over a connection with a certificate
        // error.
        handler?.cancel()
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        val urlString = request?.url?.toString()
        // Null-URL and asset requests get no inspection and load normally.
        if (urlString == null || urlString.isStaticAsset()) {
            return super.shouldInterceptRequest(view, request)
        }

        logger.logError { "shouldInterceptRequest url: $urlString" }
        when {
            urlString.endsWith(".tenants.example/mgmt/route") -> {
                val companyDomain: String =
                    urlString
                        .substringAfter("https://")
                        .substringBefore(".tenants.example/mgmt/route")
                saveCompanyDomain(companyDomain)
            }

            // request is non-null here because urlString was derived from it; login receives its
            // header map.
            urlString.endsWith("/api/general/props/company") -> login(request!!.requestHeaders)

            // The suffix has no leading slash, so any path ending in this text triggers logout.
            urlString.endsWith("api/authentication/logout") -> logout()
        }

        // Every branch falls through to here, so requests are only observed, never replaced.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val newUrl = request?.url?.toString()

        // A null URL is logged as the text "null".
        FirebaseCrashlytics.getInstance().log(newUrl.toString())

        // && binds tighter than ||, so this reads newUrl == null || (asset && tenant host).
        if (newUrl == null || newUrl.isStaticAsset() && request!!.url.isTenantPage()) {
            // false lets WebView load the URL itself; an asset elsewhere opens outside like any
            // other non-tenant URL.
            return false
        }

        return when {
            request!!.url.isTenantPage() -> {
                logger.logError { "shouldOverrideUrlLoading $newUrl" }
                // The default returns false, so WebView navigates to tenant pages itself.
                super.shouldOverrideUrlLoading(view, request)
            }

            else -> {
                // Returning true cancels the WebView navigation after handing the URL to
                // openExternalLink.
                openExternalLink(request!!.url)
                true
            }
        }
    }
}
