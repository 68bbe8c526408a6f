// Stand-in: kotlinx-coroutines' internal job-state helpers under their shrunk names: the marker of a
// job that still waits for its children, and the unboxing of a finished state (states here are kept
// unboxed, so it is the state itself).
package app.job

object JobStates {
    @JvmField
    val PENDING_STATE = Any()

    fun unwrapState(state: Any?): Any? = state
}
