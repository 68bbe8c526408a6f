/*
 * Immutable holder of a single company value, printed by toString as Params.
 */
package media.download

data class CompanyParams(
    val company: String
) {
    override fun toString(): String = "Params(company=$company)"
}
