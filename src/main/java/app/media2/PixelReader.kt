/*
 * Copies the current GL framebuffer, sized to the surface, into an ARGB_8888 Bitmap.
 */
package app.media2

import android.graphics.Bitmap
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10
import android.opengl.GLSurfaceView

fun readPixelsToBitmap(
    glSurfaceView: GLSurfaceView,
    gl: GL10,
): Bitmap {
    val w = glSurfaceView.width
    val h = glSurfaceView.height
    val bitmapBuffer = IntArray(w * h)
    val bitmapSource = IntArray(w * h)
    var buffer = IntBuffer.wrap(bitmapBuffer)
    buffer.position(0)
    gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer)
    // GL rows start at the bottom, so row i is stored at row h - i - 1 to flip the image upright.
    for (i in 0..<h) {
        val k = i * w
        val l = (h - i - 1) * w
        for (j in 0..<w) {
            val texturePixel = bitmapBuffer[k + j]
            // Bits 16-23 and 0-7 swap places while alpha and green stay put: 0xFF332211 becomes
            // 0xFF112233.
            val blue = (texturePixel shr 16) and 0xff
            val red = (texturePixel shl 16) and 0x00ff0000
            val pixel =
                (texturePixel and 0xff00ff.inv()) or red or blue
            bitmapSource[l + j] = pixel
        }
    }
    val source =
        Bitmap.createBitmap(
            bitmapSource,
            w,
            h,
            Bitmap.Config.ARGB_8888,
        )
    return source
}
