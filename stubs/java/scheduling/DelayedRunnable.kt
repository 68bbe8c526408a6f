// Stand-in: the shrunk name of the Runnable that a coroutine dispatcher posts.
package scheduling

typealias DelayedRunnable = Runnable
