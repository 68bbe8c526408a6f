/*
 * Immutable holder of a single token string, printed by toString as Params.
 */
package media.download

data class TokenParams(
    val token: String
) {
    override fun toString(): String = "Params(token=$token)"
}
