// Stand-in: Glide's ResourceTranscoder under its shrunk names (a drawable, bitmap or GIF transcoder),
// with the called member only.
package transcode

import engine.ResourceHandle
import load.LoadOptions

interface Transcoder {
    fun transcode(toTransform: ResourceHandle, options: LoadOptions?): ResourceHandle?
}

typealias EditRequest = Transcoder

typealias FrameTranscoder = Transcoder
