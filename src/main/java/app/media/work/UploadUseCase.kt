/*
 * Declares one suspending media upload whose outcome comes back as a Result.
 */
package app.media.work

/**
 * Uploads a video with its frame to the company API.
 */
interface UploadUseCase {
    suspend fun uploadMedia(params: UploadParams): Result<Any>
}
