/*
 * Launches the app the way the launcher would and prints what happened instead of asserting
 * anything. The package's launch intent is resolved and built through the whole activity start-up.
 * The WebView's load callbacks are then fired, the code waits for the server rule to see a first
 * request and drains the main looper, and only then reads the loaded URL, the interface and the
 * visible views.
 */
package pt.keymaster.fo

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pt.keymaster.fo.main.MainActivity

/**
 * The start (not a test): launches the app in Robolectric as the launcher does, FoApplication and then
 * MainActivity from the package's launch intent, with the stand-in server running (StubServerRule),
 * lets the WebView load the portal as a WebView would, and prints what it loaded and what is on screen.
 * Run: mvn -B -o test -Dtest=StartApp
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule val server = StubServerRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The !! stops the run if the manifest declares no launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview)
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        // Polls at most 50 times, 100 ms apart, about five seconds, for a first request, then
        // prints whatever state was reached even if none came.
        repeat(50) { if (server.received().isEmpty()) Thread.sleep(100) }
        shadowOf(Looper.getMainLooper()).idle()
        println("Application: " + app.javaClass.name + ", launched " + launch.component!!.className)
        println("WebView loaded: " + shadowOf(web).lastLoadedUrl + " (user agent " + web.settings.userAgentString +
            ", window.Android = " + shadowOf(web).getJavascriptInterface("Android")?.javaClass?.name + ")")
        println("Stand-in server received: " + server.received().map { it.name })
        println("On screen:")
        show(activity.window.decorView, "  ")
    }

    /**
     * Prints the visible view tree depth-first, two more spaces per level; returning early on a
     * hidden view also skips its whole subtree.
     */
    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Names only ids above 0 whose top byte is 0x7f, the package byte Android gives the app's
        // own resources, so other ids never reach getResourceEntryName.
        val id = if (view.id > 0 && view.id ushr 24 == 0x7f) " #" + view.resources.getResourceEntryName(view.id) else ""
        val content = (view as? TextView)?.text?.let { " \"$it\"" } ?: (view as? WebView)?.url?.let { " showing $it" } ?: ""
        println(indent + view.javaClass.simpleName + id + content)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
