/*
 * Checks both states of NoInternetView, inflated with the app theme. Offline, it shows a title and
 * a close button whose taps are debounced. Connecting, it shows a different title with the close
 * button hidden.
 */
package pt.keymaster.fo.coreui.components

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import pt.keymaster.fo.R

@RunWith(AndroidJUnit4::class)
class NoInternetViewTest {

    /**
     * The application context is wrapped in Theme_Fo so the view's layout inflates with the app's
     * theme attributes.
     */
    private fun view() = NoInternetView(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Fo))

    @Test
    fun offlineShowsMessageAndCloseButton() {
        val view = view()
        var closed = 0
        view.setOnCloseClickListener { closed++ }
        view.showNoInternet()
        assertEquals("Sem ligação à internet", view.findViewById<TextView>(R.id.title).text.toString())
        val close = view.findViewById<Button>(R.id.close_button)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the device has been up longer than the debounce window
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        close.performClick() // a second tap within the debounce window is ignored
        // closed counts the taps that reached the listener: two taps with no clock advance between
        // them give only 1.
        assertEquals(1, closed)
    }

    @Test
    fun onlineShowsDownloadingWithoutCloseButton() {
        val view = view()
        // The two empty lambdas are the callbacks; the test looks only at the state this call
        // leaves the view in.
        view.playWithCallbacks({}, {})
        assertEquals("A ligar", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, view.findViewById<Button>(R.id.close_button).visibility)
    }
}
