/*
 * Wraps a PhotoEditor save. The invoke operator builds the settings and saves to the fixed path,
 * and two extension properties rename the builder's format and quality.
 */
package app.photo

import android.graphics.Bitmap
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.SaveFileResult
import ja.burhanrashid52.photoeditor.SaveSettings

/**
 * Writes the editor's picture, with everything drawn on it, to path in the request's format and
 * quality.
 */
class SaveEditedImage(
    private val photoEditor: PhotoEditor,
    private val request: SaveSettings.Builder,
    private val path: String,
) {
    /**
     * build runs on every call, so changes made to the builder between calls reach the next save.
     */
    suspend operator fun invoke(): SaveFileResult = photoEditor.saveAsFile(path, request.build())
}

/** The request's format and quality under the names the editor sets them by. */
var SaveSettings.Builder.format: Bitmap.CompressFormat
    get() = compressFormat
    set(value) { compressFormat = value }
var SaveSettings.Builder.quality: Int
    get() = compressQuality
    set(value) { compressQuality = value }
