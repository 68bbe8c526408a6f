// Stand-in: play-services' ConnectionProgressReportCallbacks under a shrunk name.
package connection

import com.google.android.gms.common.ConnectionResult

interface ConnectionReportCallbacks {
    fun onConnectionResult(result: ConnectionResult)
}
