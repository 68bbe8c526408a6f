// Stand-in: a shrunk string lookup interface (the called member only).
package lookup

interface StringLookup {
    fun lookup(key: String?, value: String?): String?
}
