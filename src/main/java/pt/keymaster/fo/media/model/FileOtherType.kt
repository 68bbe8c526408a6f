/*
 * Media kinds paired with integer codes, which are not consecutive: OUTRO is 9.
 */
package pt.keymaster.fo.media.model

enum class FileOtherType(val code: Int) {
    PHOTO(0),
    VIDEO(1),
    OUTRO(9)
}
