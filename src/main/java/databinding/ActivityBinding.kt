/*
 * Holds the main screen's views, already found, and gives ViewBinding the constraint root.
 */
package databinding

import android.webkit.WebView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import layouts.LoadingBinding
import pt.keymaster.fo.coreui.components.NoInternetView

/** The views of activity_main that the main screen uses. kind names the layout the binding came from. */
class ActivityBinding(
    private val rootView: ConstraintLayout,
    @JvmField val loading: LoadingBinding,
    @JvmField val noInternet: NoInternetView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val webview: WebView,
    val kind: Int,
) : ViewBinding {
    /**
     * The root is the ConstraintLayout passed in; nothing is inflated here.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /** The same views under the names some of the main screen's helpers read them by. */
    val webView: WebView get() = webview
    /**
     * The aliases return the same instances, so either name reaches the same view.
     */
    val progress: ProgressBar get() = progressBar
}
