/*
 * Reports a failed upload, putting status code, message and body into its text.
 */
package pt.keymaster.fo.media.model.exceptions

class UploadFailedException(status: Int, message: String?, body: String?) :
    Exception("Upload failed with code: $status,  message: $message and body: $body")
