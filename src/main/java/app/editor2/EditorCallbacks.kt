package app.editor2

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.diagnostics.CookiesRouteStore
import com.google.android.gms.common.ConnectionResult
import connection.ConnectionClient
import connection.ConnectionFailedListener
import connection.ConnectionReportCallbacks
import connectionapi.FailureHandler
import ja.burhanrashid52.photoeditor.PhotoEditorView
import java.util.HashSet
import photofilter.BitmapLoadedListener
import photofilter.FilterType
import ui.VideoRepository

/**
 * Each callback casts target to the type it needs, so a callback whose type does not match target
 * throws ClassCastException.
 */
class EditorCallbacks(@JvmField val target: Any) : BitmapLoadedListener, EditorListener, ConnectionReportCallbacks,
    ConnectionFailedListener, OnApplyWindowInsetsListener {

    /**
     * Uses a new empty HashSet as target, which none of the casts below accept.
     */
    constructor() : this(HashSet<Any?>())

    constructor(cookiesRepository: CookiesRouteStore) : this(cookiesRepository as Any)

    override fun onBitmapLoaded2(bitmap: Bitmap) {
        val view = target as PhotoEditorView
        // The filter is reset before the new bitmap is set, so the bitmap is applied with no
        // filter effect.
        view.c.setFilterEffect(FilterType.NONE)
        view.c.setSourceBitmap(bitmap)
        Log.d("PhotoEditorView", "onBitmapLoaded() called with: sourceBitmap = [$bitmap]")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        val editor = target as ConnectionClient
        // When l is 0 the service is started again with the client's scopes. Any other result goes
        // to failedListener and is dropped if that is null.
        if (connectionResult.l == 0) {
            editor.startService(null, editor.serviceScopes())
        } else {
            val listener = editor.failedListener
            listener?.onConnectionResult(connectionResult)
        }
    }

    override fun onConnectionResult(result: ConnectionResult) {
        (target as FailureHandler).handleResult(result)
    }

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val paddingBottom = windowInsets.systemWindowInsetBottom
        val server = target as VideoRepository
        server.extraBottomInset = paddingBottom
        server.extraLeftInset = windowInsets.systemWindowInsetLeft
        server.extraRightInset = windowInsets.systemWindowInsetRight
        server.updateInsets()
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }
}
