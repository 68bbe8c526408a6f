package app.camera.nav

import app.common.ShapeBottomSheet
import android.util.Size
import androidx.camera.core.resolutionselector.ResolutionFilter
import java.util.ArrayList

/**
 * Resolution filter that keeps the supported sizes fitting within [targetSize], when one is
 * given, and sorts the result.
 *
 * @property targetSize the largest size to keep, or null to keep every size.
 * @property swapDimensions whether width and height of [targetSize] are swapped before comparing.
 */
class CaptureSizeFilter(
    private val targetSize: Size?,
    private val swapDimensions: Boolean,
) : ResolutionFilter {

    override fun filter(supportedSizes: List<Size>, rotationDegrees: Int): List<Size> {
        val sortedSizes: List<Size>
        // If no supported size fits the target, the result is empty.
        if (targetSize != null) {
            var targetSize = targetSize
            if (swapDimensions) {
                // For example, 1080x1920 becomes 1920x1080, so a target given in one orientation
                // compares against sizes listed in the other.
                targetSize = Size(targetSize.height, targetSize.width)
            }

            // Sizes that fit within the target size
            val largerSizes = ArrayList<Size>()
            for (size in supportedSizes) {
                if (size.width <= targetSize.width && size.height <= targetSize.height) {
                    largerSizes.add(size)
                }
            }

            sortedSizes = largerSizes.sortedWith(
                ShapeBottomSheet(
                    ActionHandler(0),
                    1
                )
            )
        } else {
            sortedSizes = supportedSizes.sortedWith(
                ShapeBottomSheet(
                    ActionHandler(1),
                    2
                )
            )
        }

        return sortedSizes
    }
}
