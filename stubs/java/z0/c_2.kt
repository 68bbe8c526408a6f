// Stand-in: play-services' telemetry client and its service proxy under shrunk names: the client's
// r() is its connected service; the proxy holds the remote binder (b_2) and its interface name (c).
package z0

import android.os.IBinder
import com.google.android.gms.common.api.Api

open class c_2(private val service: a_2?) : Api.AnyClient {
    /**
     * Returns the service given to the constructor, null included, whereas play-services'
     * BaseGmsClient.getService throws when the client is not connected.
     */
    fun r(): a_2? = service
}

class a_2(@JvmField val b_2: IBinder, @JvmField val c: String)
