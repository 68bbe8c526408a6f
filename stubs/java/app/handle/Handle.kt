// Stand-in: kotlinx-serialization's serializer and its descriptor state under shrunk names; a state is
// ready when it already accepts null.
package app.handle

interface Handle {
    fun state(): State

    fun interface State {
        fun isReady(): Boolean
    }
}
