package media.download

data class BlobParams(
    val dataUrl: String,
    val fileName: String,
    val company: String
) {
    /**
     * Prints as "Params(...)", so the string alone cannot tell this from PathParams.
     */
    override fun toString(): String = "Params(dataUrl=$dataUrl, fileName=$fileName, company=$company)"
}
