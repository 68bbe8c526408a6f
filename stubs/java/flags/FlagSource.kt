// Stand-in: the supplier interfaces of play-services-measurement's flag values under shrunk names.
package flags

interface FlagSource {
    fun get(): Any?
}

interface FlagSupplier {
    fun get(): Any?
}
