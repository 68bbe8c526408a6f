/*
 * Immutable holder of a blob, file name and company, printed as Params.
 */
package media.download

data class BlobParams(
    val blob: String,
    val fileName: String,
    val company: String
) {
    override fun toString(): String = "Params(blob=$blob, fileName=$fileName, company=$company)"
}
