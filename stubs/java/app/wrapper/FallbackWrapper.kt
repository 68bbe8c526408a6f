// Stand-in: kotlinx-serialization's NullableSerializer under its shrunk name: wraps a handle so that
// its state accepts null.
package app.wrapper

import app.handle.Handle

class FallbackWrapper(@JvmField val original: Handle) : Handle {
    override fun state() = Handle.State { true }
}
