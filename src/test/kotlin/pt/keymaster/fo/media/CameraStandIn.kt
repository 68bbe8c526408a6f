/*
 * Lets CameraX bind, take photos and record under Robolectric without sensor output. install()
 * registers two cameras, a video encoder, the camera and audio permissions and a MediaStore
 * provider backed by files. The shadows below replace taking a picture and recording a video. Each
 * capture goes through save(), which inserts a row with the app's own content values, writes fixed
 * bytes into the file behind it and appends the row to saved. Only after that are the app's
 * callback or recording events delivered on the app's executor. install() must run before the app
 * starts, and a test must list the shadows in its Robolectric config for them to take effect.
 */
package pt.keymaster.fo.media

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.camera.core.ImageCapture
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.MediaCodecInfo
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.Executor

/**
 * The camera device for tests (named in the README). Robolectric's camera shadows give CameraX a
 * back and a front camera, so the app's use cases bind; the sensor output is what can't run here:
 * these shadows save a small JPEG or MP4 into the MediaStore row the app asks for and report it
 * through the app's own callbacks (ImageSaveCallback, the recording listener).
 */
object CameraStandIn {
    /**
     * The three shadows that route photo capture and recording through save().
     */
    val shadows = arrayOf(ShadowImageCapture::class, ShadowPendingRecording::class, ShadowRecording::class)

    /** The MediaStore rows saved so far, last one last. */
    val saved = mutableListOf<Uri>()

    fun install() {
        // Activities get a display, as on a device (the capture screen reads its rotation).
        System.setProperty("robolectric.createActivityContexts", "true")
        // The object outlives each test, so clearing here lets a test's saved.single() see only
        // its own capture.
        saved.clear()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore inserts, queries and
        // deletes to MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val manager = app.getSystemService(CameraManager::class.java)
        // forEachIndexed gives the back camera id "0" and the front camera id "1", both LIMITED
        // devices with a flash and a sensor at 90 degrees.
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
                set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
                set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
                val sizes = StreamConfigurationMapBuilder.newBuilder()
                // 0x21 blob (JPEG), 0x22 private (preview), 0x23 YUV, in sizes up to the display's
                for (size in listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480), Size(320, 240))) {
                    for (format in 0x21..0x23) sizes.addOutputSize(format, size)
                }
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
            }
            shadowOf(manager).addCamera(id.toString(), characteristics)
        }
        // A video encoder, so that CameraX finds the recording qualities it can offer.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.avc.encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel51
                }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()).build())
    }

    /** Inserts the MediaStore row as the app's options ask and writes [bytes] into it. */
    fun save(resolver: android.content.ContentResolver, collection: Uri, values: android.content.ContentValues?, bytes: ByteArray): Uri {
        // The row must exist before the file is written, because insert creates the empty file and
        // the row's id names it; a null from insert fails at once on the non-null assertion.
        val uri = resolver.insert(collection, values)!!
        file(uri).writeBytes(bytes)
        saved += uri
        return uri
    }

    /** The file behind a row that [MediaStoreStandIn] holds. */
    fun file(uri: Uri) = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "media-${uri.lastPathSegment}")

    /**
     * The fixed contents of every saved photo and video; a file holding them is never empty, which
     * the media tests check through its length.
     */
    val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xD9.toByte())
    val mp4 = "\u0000\u0000\u0000\u0018ftypmp42".toByteArray()
}

@Implements(ImageCapture::class)
class ShadowImageCapture {
    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        // The file is saved before the app is told, so the row already exists when the callback
        // runs; options without a content resolver or save collection fail here on the non-null
        // assertion.
        val uri = CameraStandIn.save(options.contentResolver!!, options.saveCollection!!, options.contentValues, CameraStandIn.jpeg)
        // A device takes a moment to expose and save the photo.
        Handler(Looper.getMainLooper()).postDelayed({ executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(uri)) } }, 300)
    }
}

/** A recording in progress: where its events go and the file it saved. */
class StandInRecording(val options: OutputOptions, val executor: Executor, val listener: Consumer<VideoRecordEvent>, val uri: Uri) {
    /**
     * Builds a VideoRecordEvent through its static factory named by name ("start", "pause",
     * "resume" or "finalize"), passing each extra as OutputResults, and delivers the event on the
     * app's executor.
     */
    fun send(name: String, vararg extra: Any) {
        // Audio and recording stats are all zero, with no audio error, since no sensor produces
        // anything.
        val audio = ReflectionHelpers.callStaticMethod<androidx.camera.video.AudioStats>(androidx.camera.video.AudioStats::class.java, "of",
            from(Int::class.javaPrimitiveType, 0), from(Throwable::class.java, null),
            from(Double::class.javaPrimitiveType, 0.0), from(Long::class.javaPrimitiveType, 0L))
        val stats = ReflectionHelpers.callStaticMethod<RecordingStats>(RecordingStats::class.java, "of",
            from(Long::class.javaPrimitiveType, 0L), from(Long::class.javaPrimitiveType, 0L), from(androidx.camera.video.AudioStats::class.java, audio))
        // Options and stats always lead and the extras follow in order, so finalize gets its
        // OutputResults as the third argument.
        val params = listOf(from(OutputOptions::class.java, options), from(RecordingStats::class.java, stats)) +
            extra.map { from(OutputResults::class.java, it) }
        val event = ReflectionHelpers.callStaticMethod<VideoRecordEvent>(VideoRecordEvent::class.java, name, *params.toTypedArray())
        executor.execute { listener.accept(event) }
    }
}

@Implements(PendingRecording::class)
class ShadowPendingRecording {
    @RealObject lateinit var real: PendingRecording

    @Implementation
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        // The cast admits only MediaStore output options; any other kind of output fails here with
        // a ClassCastException.
        val options = ReflectionHelpers.callInstanceMethod<OutputOptions>(real, "getOutputOptions") as MediaStoreOutputOptions
        val uri = CameraStandIn.save(options.contentResolver, options.collectionUri, options.contentValues, CameraStandIn.mp4)
        val recording = ReflectionHelpers.callStaticMethod<Recording>(Recording::class.java, "from",
            from(PendingRecording::class.java, real), from(Long::class.javaPrimitiveType, 1L))
        val standIn = StandInRecording(options, executor, listener, uri)
        Shadow.extract<ShadowRecording>(recording).standIn = standIn
        // The start event is handed to the app's executor before the Recording is returned, so
        // when it runs depends on that executor.
        standIn.send("start")
        return recording
    }
}

@Implements(Recording::class)
class ShadowRecording {
    var standIn: StandInRecording? = null

    @Implementation fun pause() { standIn?.send("pause") }

    @Implementation fun resume() { standIn?.send("resume") }

    @Implementation
    fun stop() {
        val done = standIn ?: return
        standIn = null
        done.send("finalize", ReflectionHelpers.callStaticMethod<OutputResults>(OutputResults::class.java, "of", from(Uri::class.java, done.uri)))
    }

    /**
     * close() ends a recording exactly as stop() does.
     */
    @Implementation fun close() = stop()
}

/** The device's MediaStore: each inserted row is a file in filesDir, with its size and path. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Maps each row id to the display name asked for; only its size is read, to number new rows.
     */
    private val names = mutableMapOf<Long, String?>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids count from 1 and grow with each insert, so the third insert gets id 3. delete
        // removes only the file, not the map entry, so an id is never handed out twice.
        val id = names.size + 1L
        names[id] = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        return ContentUris.withAppendedId(uri, id).also { CameraStandIn.file(it).createNewFile() }
    }

    /**
     * Returns one row of size and path when the row's file exists and an empty cursor otherwise,
     * whatever the projection, selection or sort.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA)).apply {
            val file = CameraStandIn.file(uri)
            if (file.exists()) addRow(arrayOf(file.length(), file.path))
        }

    /**
     * Reports one row deleted only when there was a file to remove.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (CameraStandIn.file(uri).delete()) 1 else 0

    override fun getType(uri: Uri): String? = null

    /**
     * Updates are accepted and change nothing.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
