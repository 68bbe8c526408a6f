/*
 * Checks that ThumbnailGenerator scales a bitmap so its longer side is 200 pixels while keeping
 * the aspect ratio, and writes the result into the cache directory under the source name plus
 * _thumbnail. generateThumbnail returns a Result, which getOrThrow unwraps so that any failure
 * ends the test.
 */
package app.media3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ThumbnailGeneratorTest {

    @Test
    fun longerSideBecomes200AndTheOtherKeepsTheRatio() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val generator = ThumbnailGenerator(context)

        val wide = generator.generateThumbnail(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888), "wide.jpg").getOrThrow()
        val tall = generator.generateThumbnail(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888), "tall.jpg").getOrThrow()

        assertEquals("wide.jpg_thumbnail", wide.name)
        assertEquals(context.cacheDir, wide.parentFile)
        // For 1200 by 800 the width becomes 200 and the height 800 × 200 / 1200 = 133.3, which
        // ends as 133; the tall case mirrors this.
        BitmapFactory.decodeFile(wide.path).let { assertEquals(listOf(200, 133), listOf(it.width, it.height)) }
        BitmapFactory.decodeFile(tall.path).let { assertEquals(listOf(133, 200), listOf(it.width, it.height)) }
    }
}
