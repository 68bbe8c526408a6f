package app.guard

import app.wrapper.FallbackWrapper
import app.handle.Handle

// Wraps the handle in a fallback unless its state reports it as ready.
fun Handle.wrapIfNotReady(): Handle {
    // A ready handle is returned as the same instance, unwrapped.
    return if (!state().isReady()) FallbackWrapper(this) else this
}
