/*
 * Tracks whether a validated, internet-capable Wi-Fi or cellular network is up and exposes this as
 * a shared StateFlow. A callbackFlow registers a NetworkStateCallback that keeps the list of
 * matching networks. stateIn starts that flow eagerly in the app scope and seeds it with a one-off
 * check of the active network.
 */
package app.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.coroutines.AppScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

class ConnectivityMonitor(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Whether a Wi-Fi or mobile network is available
     */
    val status: StateFlow<Boolean> = networkState()
        .stateIn(
            scope = AppScope.scope,
            started = SharingStarted.Eagerly,
            initialValue = hasNetwork()
        )

    /** The same flow under the name that MediaActivity collects. */
    val isConnected get() = status

    /**
     * Observes changes in network availability
     * Emits true when a network becomes available and, when one is lost, whether any remain
     */
    private fun networkState(): Flow<Boolean> = callbackFlow {
        // Either transport matches, but both capabilities are required, so a network that is not
        // yet validated is never reported.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        val activeNetworks = ArrayList<Network>()
        val callback = NetworkStateCallback(
            networks = activeNetworks,
            sink = this
        )

        connectivityManager.registerNetworkCallback(request, callback)

        // Unregisters once collection stops; with Eagerly in the app scope, that happens only when
        // that scope ends.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }

    private fun hasNetwork(): Boolean {
        // Checks only the transports of the active network, not the internet or validated
        // capabilities, so the seed can differ from the first callback value; missing capabilities
        // give false.
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
            ?: false
    }
}
