// Stand-in: kotlinx-coroutines' internal CompletedExceptionally under its shrunk name, the state of a
// block that threw.
package app.job

class FailureResult(@JvmField val handled: Boolean, @JvmField val exception: Throwable)
