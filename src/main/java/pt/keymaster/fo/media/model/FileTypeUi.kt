/*
 * Maps each media kind to three string resources: a failure message, a message shown while sending
 * and a success message. Its constant names match those of FileOtherType, so valueOf on a
 * constant's name maps one enum to the other.
 */
package pt.keymaster.fo.media.model

import androidx.annotation.StringRes
import pt.keymaster.fo.R

enum class FileTypeUi(
    @StringRes val dialogString: Int,
    @StringRes val sendingString: Int,
    @StringRes val successString: Int
) {
    PHOTO(
        dialogString = R.string.str_failed_to_take_photo,
        sendingString = R.string.str_photo_sending,
        successString = R.string.str_photo_success
    ),
    VIDEO(
        dialogString = R.string.str_failed_to_save_video,
        sendingString = R.string.str_video_sending,
        successString = R.string.str_video_success
    ),
    OUTRO(
        dialogString = R.string.str_failed_file_not_exist,
        sendingString = R.string.str_file_sending,
        successString = R.string.str_file_success
    )
}
