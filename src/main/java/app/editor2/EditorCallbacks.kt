/*
 * Adapts one stored target object to several callback interfaces. Each callback casts the target
 * to the type it needs and forwards to it, so a callback throws ClassCastException when the target
 * is of another type. Service-binding reports go to a connection-failure listener, and window
 * insets are pushed into a bottom bar.
 */
package app.editor2

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.diagnostics.CookiesRouteStore
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.BaseGmsClient
import java.util.HashSet
import ui.BaseTransientBottomBar

class EditorCallbacks(@JvmField val target: Any) : EditorListener, BaseGmsClient.ConnectionProgressReportCallbacks,
    OnApplyWindowInsetsListener {

    constructor() : this(HashSet<Any?>())

    constructor(cookiesRepository: CookiesRouteStore) : this(cookiesRepository as Any)

    override fun onReportServiceBinding(result: ConnectionResult) {
        (target as OnConnectionFailedListener).onConnectionFailed(result)
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Only the bottom, left and right system insets are copied; the top inset is not used.
        val paddingBottom = windowInsets.systemWindowInsetBottom
        val server = target as BaseTransientBottomBar
        server.extraBottomInset = paddingBottom
        server.extraLeftInset = windowInsets.systemWindowInsetLeft
        server.extraRightInset = windowInsets.systemWindowInsetRight
        // All three extra insets are set before updateInsets runs, so it sees them together.
        server.updateInsets()
        // The insets are returned as received, without consuming any of them.
        return windowInsets
    }
}
