// Stand-in: the two shrunk types behind the "open, configure, commit" step that
// app.media2.prepareAndCommit runs; members are the ones it calls.
package app.logging

interface SessionHolder {
    fun createBuilder(): SessionBuilder
}

interface SessionBuilder {
    fun configure()

    fun commit()
}
