// Stand-in: the shrunk name of the bitmap transcoder that a drawable transcoder is built with.
package registry

typealias ParserRegistry = transcode.EditRequest
