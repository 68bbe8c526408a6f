/*
 * Checks the online status under Robolectric. The first test finds the callback that
 * ConnectivityMonitor registers with the shadow manager, fires available and lost on it, and waits
 * for status to follow. The second drives a NetworkStateCallback inside a callbackFlow and
 * collects everything it sends.
 */
package app.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(AndroidJUnit4::class)
class ConnectivityMonitorTest {
    /**
     * Two distinct fake networks, so the callbacks can tell them apart.
     */
    private val wifi = ShadowNetwork.newInstance(1)
    private val mobile = ShadowNetwork.newInstance(2)

    @Test
    fun statusGoesOfflineOnlineOffline() = runBlocking<Unit> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // The active network has neither Wi-Fi nor cellular transport: the app starts offline.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val monitor = ConnectivityMonitor(context)
        assertFalse(monitor.status.value)

        // The monitor registers its callback asynchronously, so the test polls every 10 ms for up
        // to 5 s and takes the one registered.
        val callback = withTimeout(5_000) {
            while (shadowOf(manager).networkCallbacks.isEmpty()) delay(10)
            shadowOf(manager).networkCallbacks.single()
        }
        callback.onAvailable(wifi)
        // first suspends until status emits true, and the test fails after 5 s.
        withTimeout(5_000) { monitor.status.first { it } }
        callback.onLost(wifi)
        withTimeout(5_000) { monitor.status.first { !it } }
    }

    @Test
    fun losingOneOfTwoNetworksStaysOnline() = runBlocking {
        val sent = callbackFlow {
            // The callback sends into this flow's channel, one value per event.
            val callback = NetworkStateCallback(ArrayList(), this)
            callback.onAvailable(wifi)
            callback.onAvailable(mobile)
            callback.onLost(wifi)
            callback.onLost(mobile)
            // close ends the flow, so toList can return.
            close()
        }.toList()
        // Losing Wi-Fi still sends true because mobile remains; only losing both networks sends
        // false.
        assertEquals(listOf(true, true, true, false), sent)
    }
}
