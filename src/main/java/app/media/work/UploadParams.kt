/*
 * Holds the inputs for MediaWorkUseCase.uploadMedia: the media as a Uri rather than a File, plus a
 * ProgressNotificationLambda.
 */
package app.media.work

import android.net.Uri
import uploadwork.ProgressNotificationLambda
import java.io.File

data class UploadParams(
    val name: String,
    val uri: Uri,
    val thumbnail: File,
    val workId: String,
    val quality: Int,
    val applyTo: String? = null,
    val onProgress: ProgressNotificationLambda
) {
    /**
     * Prefixes the output with Params, like the other parameter classes.
     */
    override fun toString(): String =
        "Params(name=$name, uri=$uri, thumbnail=$thumbnail, workId=$workId, quality=$quality" +
            ", applyTo=$applyTo, onProgress=$onProgress)"
}
