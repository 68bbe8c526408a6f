/*
 * Immutable editor screen state; saveEditedImage uses copy() to change only isSending and keep
 * every other flag.
 */
package pt.keymaster.fo.media.editor

import pt.keymaster.fo.media.model.BitmapAndFile

data class EditorUiState(
    val isSending: Boolean,
    val workStarted: Boolean,
    val isError: Boolean,
    val isExit: Boolean,
    val isBack: Boolean,
    val rotatedBitmap: BitmapAndFile?,
){
}
