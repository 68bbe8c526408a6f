/*
 * Turns a key selector into a descending comparator.
 */
package app.common

/**
 * Comparator by a selected key, largest key first, so a resolution filter lists its preferred
 * size first. kind tells the call sites apart (1 for the sizes within a target, 2 for all sizes).
 */
class ShapeBottomSheet<T>(
    private val selector: (T) -> Comparable<*>?,
    private val kind: Int,
) : Comparator<T> {
    /**
     * Swapping a and b reverses compareValuesBy. Areas 2073600 and 921600 compare negative, so the
     * larger sorts first, and a null key, which is smaller than any other, sorts last.
     */
    override fun compare(a: T, b: T): Int = compareValuesBy(b, a, selector)
}
