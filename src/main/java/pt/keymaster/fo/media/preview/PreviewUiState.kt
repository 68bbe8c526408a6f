/*
 * Holds one immutable snapshot of preview screen state; as a data class, two snapshots with equal
 * fields compare equal.
 */
package pt.keymaster.fo.media.preview

import pt.keymaster.fo.media.model.BitmapAndFile
import pt.keymaster.fo.media.model.FileTypeUi

data class PreviewUiState(
    val isLoading: Boolean,
    val workStarted: Boolean,

    val fileTypeUi: FileTypeUi?,

    val isError: Boolean,
    val isExit: Boolean,
    val isBack: Boolean,
    val progress: Float,
    val rotatedBitmap: BitmapAndFile?
)
