// Stand-in: kotlinx-coroutines-android's internal HandlerContext under a shrunk name: the handler it
// posts to.
package dispatch

import android.os.Handler

class Dispatcher(@JvmField val handler: Handler)
