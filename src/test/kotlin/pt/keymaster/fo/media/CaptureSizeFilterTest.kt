/*
 * Checks how CaptureSizeFilter picks capture sizes: with a target it keeps only the supported
 * sizes that fit within it, largest first, and the flag turns a portrait target to landscape. With
 * no target it keeps them all.
 */
package pt.keymaster.fo.media

import android.util.Size
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.camera.nav.CaptureSizeFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CaptureSizeFilterTest {
    private val supported = listOf(Size(640, 480), Size(3840, 2160), Size(1280, 720), Size(1920, 1080), Size(1080, 1920))

    @Test
    fun keepsTheSizesWithinTheTargetLargestFirstAndSwapsItInPortrait() {
        // The portrait target 720x1280 is compared as 1280x720 against the camera's landscape sizes.
        assertEquals(listOf(Size(1280, 720), Size(640, 480)), CaptureSizeFilter(Size(720, 1280), true).filter(supported, 0))
        // Unswapped, 720x1280 admits only 640x480, because every other size is wider than 720.
        assertEquals(listOf(Size(640, 480)), CaptureSizeFilter(Size(720, 1280), false).filter(supported, 0))
    }

    @Test
    fun withoutATargetKeepsEverySizeLargestFirst() {
        assertEquals(Size(3840, 2160), CaptureSizeFilter(null, false).filter(supported, 0).first())
        // Without a target, the flag changes nothing.
        assertEquals(supported.size, CaptureSizeFilter(null, true).filter(supported, 0).size)
    }
}
