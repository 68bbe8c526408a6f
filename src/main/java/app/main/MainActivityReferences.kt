/*
 * Turns calls from the page and the WebView client into MainActivity calls, grouped by argument
 * count, with each group picking its method by kind. Every invoke casts the bound receiver to
 * MainActivity, posts the chosen call to the UI thread and returns right away.
 */
package app.main

import kotlin.jvm.internal.FunctionReferenceImpl
import pt.keymaster.fo.main.MainActivity

/*
 * Bound references to MainActivity's methods, as the WebView client and the JS bridge hold them:
 * (arity, receiver, owner, name, signature, flags[, kind]). The page calls the bridge on the
 * WebView's own thread, so each call runs on the activity's UI thread.
 */

/** No arguments: kind 0 startLoading, 1 stopLoading, other back. */
class MainActivityActions(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    /**
     * runOnUiThread returns Unit, so invoke always returns Unit, not the method's own result. On
     * the UI thread the call runs at once; from any other thread it is queued.
     */
    override fun invoke(): Any? = with(boundReceiver as MainActivity) {
        runOnUiThread {
            when (kind) {
                0 -> startLoading()
                1 -> stopLoading()
                else -> back()
            }
        }
    }
}

/** One argument: kind 0 logError, other makePhoneCall. */
class MainActivityCallbacks(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /**
     * The cast of p1 runs inside the posted block, so a wrong type fails on the UI thread, not in
     * the caller.
     */
    override fun invoke(p1: Any?): Any? = with(boundReceiver as MainActivity) {
        runOnUiThread {
            when (kind) {
                0 -> logError(p1 as String)
                else -> makePhoneCall(p1 as String)
            }
        }
    }
}

/** Two arguments: kind 0 Google, 1 Zoom, 2 sendSmsText, 3 uploadQrCode, other Microsoft sign-in. */
class MainActivityLaunchActions(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    /**
     * p2 is a Boolean flag for the sign-in kinds, the second string for sendSmsText, and a string
     * or null for uploadQrCode. A null p2 fails the Boolean cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = with(boundReceiver as MainActivity) {
        runOnUiThread {
            when (kind) {
                0 -> launchGoogleAuthFlow(p1 as String, p2 as Boolean)
                1 -> launchZoomAuthFlow(p1 as String, p2 as Boolean)
                2 -> sendSmsText(p1 as String, p2 as String)
                3 -> uploadQrCode(p1 as String, p2 as String?)
                else -> launchMicrosoftAuthFlow(p1 as String, p2 as Boolean)
            }
        }
    }
}

/** Three arguments: kind 0 downloadFile, 1 downloadBlob, other Microsoft e-mail sign-in. */
class MainActivityAuthActions(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?) -> Any? {
    /**
     * Example: kind 1 with three strings calls downloadBlob. Any kind other than 0 and 1 expects a
     * String, a Boolean and a String.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = with(boundReceiver as MainActivity) {
        runOnUiThread {
            when (kind) {
                0 -> downloadFile(p1 as String, p2 as String, p3 as String)
                1 -> downloadBlob(p1 as String, p2 as String, p3 as String)
                else -> launchMicrosoftEmailAuthFlow(p1 as String, p2 as Boolean, p3 as String)
            }
        }
    }
}

/** Four arguments: uploadMediaFile. */
class MainActivityInitializer(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * Only the fourth argument may be null.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = with(boundReceiver as MainActivity) {
        runOnUiThread { uploadMediaFile(p1 as String, p2 as String, p3 as String, p4 as String?) }
    }
}
