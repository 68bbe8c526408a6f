/*
 * Immutable holder of a server path, file name and company, printed as Params.
 */
package media.download

data class PathParams(
    val path: String,
    val fileName: String,
    val company: String
) {
    override fun toString(): String = "Params(path=$path, fileName=$fileName, company=$company)"
}
