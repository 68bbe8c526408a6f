package media.download

data class ContentParams(
    val content: String,
    val workId: String,
    val itemId: String
) {
    /** The content under the name that QrCodeUploadUseCase reads. */
    val data get() = content

    /**
     * Prints as "Params(...)", the same prefix as the other download parameter classes.
     */
    override fun toString(): String = "Params(content=$content, workId=$workId, itemId=$itemId)"
}
