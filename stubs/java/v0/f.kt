// Stand-in: see x0.b; the API-side connection callbacks under a shrunk name.
package v0

interface f {
    fun d(reason: Int)

    fun onConnected()
}
