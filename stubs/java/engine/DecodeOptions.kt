// Stand-in: the shrunk name of the GIF transcoder that a drawable transcoder is built with.
package engine

typealias DecodeOptions = transcode.FrameTranscoder
