/*
 * Serves as both the save and the upload use case. It unpacks each parameter object and passes its
 * fields in order to MediaUploader, returning that call's Result unchanged.
 */
package app.media.work

import app.media3.MediaUploader

class MediaWorkUseCase(private val mediaRepository: MediaUploader) : SaveUseCase, UploadUseCase {
    override suspend fun saveThumbnail(params: FileSaveParams): Result<Any> {
        return mediaRepository.uploadFileWithThumbnail(
            params.file,
            params.thumbnail,
            params.workId,
            params.applyTo
        )
    }

    override suspend fun uploadMedia(params: UploadParams): Result<Any> {
        // Every upload goes to uploadVideo, and onProgress is passed along unchanged.
        return mediaRepository.uploadVideo(
            params.name,
            params.uri,
            params.thumbnail,
            params.workId,
            params.quality,
            params.applyTo,
            params.onProgress
        )
    }
}
