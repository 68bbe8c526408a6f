// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning): ML Kit's detector is
// native code for Android devices and can't run on the JVM, so this class takes the place of the
// library's one and reads the codes with ZXing (com.google.zxing:core). Only the members the app
// calls do work; the rest of ML Kit's BarcodeScanner interface is refused.
package com.google.mlkit.vision.barcode

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

object BarcodeScanning {

    @JvmStatic
    fun getClient(): BarcodeScanner = ZxingScanner()

    /** Reads the codes in a camera frame's luminance (Y) plane. */
    private class ZxingScanner : BarcodeScanner {

        override fun process(image: InputImage): Task<List<Barcode>> {
            // Only frames with a media image work: a bitmap or byte-buffer InputImage has none and
            // this line throws, where ML Kit reads every InputImage kind; its rotationDegrees is
            // also never applied, unlike ML Kit.
            val luminance = image.mediaImage!!.planes[0]
            val data = ByteArray(luminance.rowStride * image.height)
            val buffer = luminance.buffer
            buffer.get(data, 0, minOf(data.size, buffer.remaining()))
            val source = PlanarYUVLuminanceSource(
                data, luminance.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            return try {
                // ZXing's decode gives at most one code, so a frame with several yields just the
                // first found; ML Kit returns every code in the frame.
                val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
                Tasks.forResult(listOf(Barcode(ZxingBarcode(result))))
            } catch (notFound: ReaderException) {
                Tasks.forResult(emptyList())
            }
        }

        override fun process(image: MlImage): Task<List<Barcode>> = throw UnsupportedOperationException()
        override fun process(bitmap: Bitmap, rotation: Int): Task<List<Barcode>> = throw UnsupportedOperationException()
        override fun process(image: Image, rotation: Int): Task<List<Barcode>> = throw UnsupportedOperationException()
        override fun process(image: Image, rotation: Int, matrix: Matrix): Task<List<Barcode>> = throw UnsupportedOperationException()
        override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<List<Barcode>> =
            throw UnsupportedOperationException()
        override fun getDetectorType(): Int = BarcodeScanner.TYPE_BARCODE_SCANNING
        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
        override fun close() {}
    }

    /** One code ZXing read: its text and bytes; ML Kit's parsed fields stay empty. */
    private class ZxingBarcode(private val result: Result) : BarcodeSource {
        override fun getRawValue(): String = result.text
        override fun getDisplayValue(): String = result.text
        override fun getRawBytes(): ByteArray? = result.rawBytes
        override fun getFormat(): Int = Barcode.FORMAT_UNKNOWN
        override fun getValueType(): Int = Barcode.TYPE_TEXT
        override fun getBoundingBox(): Rect? = null
        override fun getCornerPoints(): Array<Point>? = null
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
    }
}
