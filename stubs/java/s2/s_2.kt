// Stand-in: kotlinx-coroutines' internal SafeCollector under its shrunk name: l is the context the
// flow is collected in.
package s2

import kotlin.coroutines.CoroutineContext

class s_2(@JvmField val l: CoroutineContext)
