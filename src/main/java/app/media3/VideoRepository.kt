/*
 * transcodeVideo opens the extractor and the muxer, encode runs the video track through a
 * decode-then-encode loop, and copyTrack then appends each remaining track's samples. The muxer
 * takes tracks only before it starts, so encode calls back when the encoder reports its output
 * format, and the other tracks are added there. Both objects are released in finally, and
 * runCatching turns any thrown exception into a failed Result.
 */
package app.media3

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer

/**
 * Re-encodes a video to H.264 in an MP4 with the device's codecs: MediaExtractor reads the
 * tracks, a MediaCodec decoder hands each frame as an NV12 buffer of the source size to a
 * MediaCodec encoder, and MediaMuxer writes the result; the other tracks (sound) are copied as
 * they are. A device whose codecs can't pass NV12 buffers fails the transcode.
 */
class VideoRepository(private val context: Context) {

    /**
     * The quality level picks the bit rate as bitmapToInputStream picks the JPEG quality: 1 gives
     * 80%, 2 and 3 give 50%, anything else 100% of 0.2 bits per pixel and frame. The new file is
     * fileName in the cache directory.
     */
    fun transcodeVideo(uri: Uri, fileName: String, quality: Int): Result<File> = runCatching {
        val output = File(context.cacheDir, fileName)
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(context, uri, null)
            val tracks = (0 until extractor.trackCount).toList()
            // first throws when no track's MIME type starts with video/, and runCatching turns
            // that into a failure; a track without a MIME type never matches.
            val video = tracks.first { mime(extractor.getTrackFormat(it)).startsWith("video/") }
            val source = extractor.getTrackFormat(video)
            // Rotation is metadata, so it is carried to the muxer as an orientation hint.
            if (source.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(source.getInteger(MediaFormat.KEY_ROTATION))
            }
            val percent = when (quality) {
                1 -> 80
                2, 3 -> 50
                else -> 100
            }
            val others = tracks - video
            // copies is filled inside the callback because addTrack must come before muxer.start,
            // which waits for the encoder's output format. It maps each source track to its muxer
            // track.
            var copies = emptyMap<Int, Int>()
            encode(extractor, video, percent, muxer) {
                copies = others.associateWith { muxer.addTrack(extractor.getTrackFormat(it)) }
            }
            // Unselecting the video track leaves copyTrack reading one selected track at a time.
            extractor.unselectTrack(video)
            copies.forEach { (track, target) -> copyTrack(extractor, track, muxer, target) }
            // stop finalizes the MP4; the release calls in finally run whether or not this line is
            // reached.
            muxer.stop()
        } finally {
            extractor.release()
            muxer.release()
        }
        output
    }

    private fun mime(format: MediaFormat) = format.getString(MediaFormat.KEY_MIME).orEmpty()

    /**
     * Runs the video track through decoder and encoder. When the encoder gives its format, the
     * video track is added, then addOthers adds the rest and the muxer starts.
     */
    private fun encode(extractor: MediaExtractor, track: Int, percent: Int, muxer: MediaMuxer, addOthers: () -> Unit) {
        val source = extractor.getTrackFormat(track)
        val width = source.getInteger(MediaFormat.KEY_WIDTH)
        val height = source.getInteger(MediaFormat.KEY_HEIGHT)
        // A source without a frame rate is treated as 30 fps.
        val frameRate = if (source.containsKey(MediaFormat.KEY_FRAME_RATE)) source.getInteger(MediaFormat.KEY_FRAME_RATE) else 30
        val nv12 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        val target = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            // Bits per second are width·height·fps/5·percent/100, computed in Long. For example,
            // 1920×1080 at 30 fps with percent 80 gives 12,441,600·80/100 = 9,953,280.
            setInteger(MediaFormat.KEY_BIT_RATE, (width.toLong() * height * frameRate / 5 * percent / 100).toInt())
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            // One key frame every second.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            setInteger(MediaFormat.KEY_COLOR_FORMAT, nv12)
        }
        // The decoder is asked for NV12 output, the encoder's input format, so the decoded bytes
        // can be copied straight across by the put below.
        source.setInteger(MediaFormat.KEY_COLOR_FORMAT, nv12)
        val decoder = MediaCodec.createDecoderByType(mime(source))
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        try {
            decoder.configure(source, null, null, 0)
            encoder.configure(target, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            decoder.start()
            encoder.start()
            // Only the video track is selected, so readSampleData returns video samples only.
            extractor.selectTrack(track)
            val decoded = MediaCodec.BufferInfo()
            val encoded = MediaCodec.BufferInfo()
            var videoTrack = -1
            var inputDone = false
            var decodeDone = false
            var encodeDone = false
            // Takes one encoder output, if any: the format starts the muxer, a frame is written.
            fun drain() {
                val index = encoder.dequeueOutputBuffer(encoded, TIMEOUT_US)
                // This arrives once, before the first encoded frame, and it is the only place
                // where the muxer starts.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoTrack = muxer.addTrack(encoder.outputFormat)
                    addOthers()
                    muxer.start()
                } else if (index >= 0) {
                    // Codec-config buffers are skipped because the muxer takes that data from the
                    // format added above; empty buffers are skipped too.
                    if (encoded.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && encoded.size > 0) {
                        muxer.writeSampleData(videoTrack, encoder.getOutputBuffer(index)!!, encoded)
                    }
                    encoder.releaseOutputBuffer(index, false)
                    encodeDone = encoded.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
            }
            while (!encodeDone) {
                if (!inputDone) {
                    val index = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (index >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
                        // A negative size means the track has no more samples; an empty buffer
                        // flagged end-of-stream then tells the decoder so.
                        inputDone = size < 0
                        if (inputDone) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            // The extractor advances only after queueing, so sampleTime above
                            // belongs to the sample just read.
                            extractor.advance()
                        }
                    }
                }
                if (!decodeDone) {
                    val index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US)
                    if (index >= 0) {
                        // Waits for a free encoder input and drains output on each try, so the
                        // encoder can free its input buffers.
                        var free = encoder.dequeueInputBuffer(TIMEOUT_US)
                        while (free < 0) {
                            drain()
                            free = encoder.dequeueInputBuffer(TIMEOUT_US)
                        }
                        encoder.getInputBuffer(free)!!.put(decoder.getOutputBuffer(index)!!)
                        // The decoder's end flag is passed on, so the encoder also ends its
                        // output, and drain then stops the outer loop.
                        decodeDone = decoded.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        val flags = if (decodeDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                        encoder.queueInputBuffer(free, 0, decoded.size, decoded.presentationTimeUs, flags)
                        decoder.releaseOutputBuffer(index, false)
                    }
                }
                // One drain per turn keeps encoded output moving while input is still being fed.
                drain()
            }
        } finally {
            decoder.release()
            encoder.release()
        }
    }

    private fun copyTrack(extractor: MediaExtractor, track: Int, muxer: MediaMuxer, target: Int) {
        extractor.selectTrack(track)
        // After encode the extractor sits past the end, so seeking to 0 rewinds it for the newly
        // selected track.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            // The extractor's sync flag has the muxer's key-frame value.
            info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
            muxer.writeSampleData(target, buffer, info)
            extractor.advance()
        }
        extractor.unselectTrack(track)
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
    }
}
