// Stand-in: Lottie's Mask under its shrunk name: its path keyframes (segment.items) and its opacity
// animation source (source.read()).
package state

class SourceEntry(@JvmField val segment: Segment, @JvmField val source: Source) {
    class Segment(@JvmField val items: List<*>)

    fun interface Source {
        fun read(): Any?
    }
}
