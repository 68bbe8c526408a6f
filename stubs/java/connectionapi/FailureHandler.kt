// Stand-in: play-services' OnConnectionFailedListener under a shrunk name.
package connectionapi

import com.google.android.gms.common.ConnectionResult

interface FailureHandler {
    fun handleResult(result: ConnectionResult)
}
