// Stand-in: play-services' client connection callbacks under shrunk names (x0.b BaseConnectionCallbacks,
// v0.f ConnectionCallbacks): d = connection suspended with its reason, and connected.
package x0

interface b {
    fun d(reason: Int)

    fun onConnected()
}
