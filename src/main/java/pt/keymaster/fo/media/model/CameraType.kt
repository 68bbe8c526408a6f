/*
 * Two media kinds; the preview's kind is chosen from the MIME type.
 */
package pt.keymaster.fo.media.model

enum class CameraType {
    PHOTO,
    VIDEO
}
