/*
 * Forwards a photo's bitmap, thumbnail and settings to MediaUploader.uploadImage in a single
 * suspending call.
 */
package app.media.work

import app.media3.MediaUploader
import javax.inject.Inject

/**
 * Uploads a photo bitmap with its thumbnail to the company API. The camera worker calls it as
 * uploadPhoto, the gallery worker as upload.
 */
class UploadPhotoUseCase @Inject constructor(private val mediaRepository: MediaUploader) {
    /**
     * Passes the params' fields in the uploader's argument order, and converts each progress value
     * with toInt before it reaches onProgress.
     */
    suspend fun uploadPhoto(params: BitmapSaveParams): Result<Unit> =
        mediaRepository.uploadImage(
            params.fileName,
            params.thumbnail,
            params.bitmap,
            params.workId,
            params.quality,
            params.mimetype,
            params.applyTo,
        ) { params.onProgress(it.toInt()) }

    suspend fun upload(params: BitmapSaveParams): Result<Unit> = uploadPhoto(params)
}
