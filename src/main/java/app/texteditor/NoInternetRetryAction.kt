/*
 * A no-argument Kotlin function object whose call returns Unit and does nothing.
 */
package app.texteditor

/**
 * Start callback of the no-internet view's recovery animation. Nothing changes when it starts: the
 * content comes back at its end (MediaStateAction kind 1).
 */
class NoInternetRetryAction : () -> Unit {
    override fun invoke() = Unit
}
