/*
 * Relays network callbacks into a flow. Each gain emits true, and each loss emits whether others
 * remain, so losing Wi-Fi while cellular is up still emits true.
 */
package app.diagnostics

import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.ProducerScope

class NetworkStateCallback(
    private val networks: ArrayList<Network>,
    private val sink: ProducerScope<Boolean>
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        networks.add(network)
        sink.trySend(true)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        networks.remove(network)
        sink.trySend(networks.isNotEmpty())
    }

}
