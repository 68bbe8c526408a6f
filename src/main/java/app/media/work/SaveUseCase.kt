/*
 * Declares one suspending save whose outcome comes back as a Result.
 */
package app.media.work

/**
 * Saves an edited file with its thumbnail to the company API.
 */
interface SaveUseCase {
    suspend fun saveThumbnail(params: FileSaveParams): Result<Any>
}
