/*
 * Holds the file, thumbnail, work id and optional applyTo that MediaWorkUseCase.saveThumbnail
 * forwards.
 */
package app.media.work

import java.io.File

data class FileSaveParams(
    val file: File,
    val thumbnail: File,
    val workId: String,
    val applyTo: String? = null
) {
    override fun toString(): String =
        "Params(file=$file, thumbnail=$thumbnail, workId=$workId, applyTo=$applyTo)"
}
