// Stand-in: a shrunk runnable target; c() is the step it runs.
package k

fun interface D_2 {
    fun c()
}
