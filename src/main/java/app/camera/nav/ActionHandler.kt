/*
 * Maps a camera output size to its pixel area, for sorting.
 */
package app.camera.nav

import android.util.Size

/**
 * Sort key of a camera output size for CaptureSizeFilter: its area in pixels. kind tells the two
 * call sites apart (0 for the sizes within the target, 1 for all sizes); both use the area.
 */
class ActionHandler(private val kind: Int) : (Size) -> Comparable<*>? {
    /**
     * Example: 1920 by 1080 gives 2073600, boxed as a comparable Int.
     */
    override fun invoke(size: Size): Comparable<*>? = size.width * size.height
}
