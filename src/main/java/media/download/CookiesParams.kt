/*
 * Immutable holder of a cookies string, printed by toString as Params.
 */
package media.download

data class CookiesParams(
    val cookies: String
) {
    override fun toString(): String = "Params(cookies=$cookies)"
}
