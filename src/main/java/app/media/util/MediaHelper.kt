/*
 * Gathers unrelated helpers under one class. These are a module-version chooser, media extractor
 * and retriever setup from an asset file descriptor, a string lookup that always answers null, and
 * a flag getter. The companion adds conversions from Base64, hex, UTF-8 text and byte arrays into
 * ByteString. Only get() reads kind; the other members behave the same for every kind.
 */
package app.media.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import androidx.fragment.app.FragmentManager
import bitmap.MediaInitializer
import bytes.ByteChecks
import bytes.ByteString
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.internal.measurement.B4
import com.google.android.gms.internal.measurement.E3
import com.google.android.gms.internal.measurement.G3
import com.google.android.gms.internal.measurement.G4
import com.google.android.gms.internal.measurement.I4
import com.google.android.gms.internal.measurement.J3
import com.google.android.gms.internal.measurement.L3
import com.google.android.gms.internal.measurement.PairHolder
import com.google.android.gms.internal.measurement.m3
import com.google.android.gms.internal.measurement.n4
import com.google.android.gms.internal.measurement.o3
import com.google.android.gms.internal.measurement.o4
import com.google.android.gms.internal.measurement.p4
import com.google.android.gms.internal.measurement.q4
import com.google.android.gms.internal.measurement.s3
import com.google.android.gms.internal.measurement.t4
import com.google.android.gms.internal.measurement.u3
import com.google.android.gms.internal.measurement.v4
import com.google.android.gms.internal.measurement.x3
import com.google.android.gms.internal.measurement.z3
import com.google.android.gms.internal.measurement.z4
import dynamite.VersionPolicy
import dynamite.VersionSource
import encoding.HexDigits
import flags.FlagSource
import flags.FlagSupplier
import lookup.StringLookup
import java.io.IOException

class MediaHelper(@JvmField val kind: Int) : VersionPolicy, MediaInitializer<AssetFileDescriptor>,
    StringLookup, FlagSource, FlagSupplier {

    /**
     * Both arguments are ignored and the helper gets kind 7, which get() handles in its else
     * branch.
     */
    constructor(holder: PairHolder, manager: FragmentManager) : this(7)

    override fun lookup(key: String?, value: String?): String? = null

    // Prefers the local module unless the remote one is newer.
    override fun selectModule(context: Context, moduleId: String, versions: VersionSource): DynamiteModule.VersionPolicy.SelectionResult {
        // The remote version is fetched with false when a local version exists and with true when
        // it is 0. Local 3 and remote 5 select 1, the remote module; local 5 and remote 5 give -1,
        // the local one; both 0 give 0.
        val result = DynamiteModule.VersionPolicy.SelectionResult()
        result.localVersion = versions.getLocalVersion(context, moduleId)
        result.remoteVersion = if (result.localVersion != 0) {
            versions.getRemoteVersion(context, moduleId, false)
        } else {
            versions.getRemoteVersion(context, moduleId, true)
        }
        if (result.localVersion == 0 && result.remoteVersion == 0) {
            result.selection = 0
        } else if (result.localVersion >= result.remoteVersion) {
            result.selection = -1
        } else {
            result.selection = 1
        }
        return result
    }

    @Throws(IOException::class)
    override fun initializeExtractor(extractor: MediaExtractor, data: AssetFileDescriptor) {
        // Passing startOffset and length limits reading to the asset's own region, since an asset
        // descriptor can point into a larger file.
        extractor.setDataSource(data.fileDescriptor, data.startOffset, data.length)
    }

    override fun initializeRetriever(retriever: MediaMetadataRetriever, data: AssetFileDescriptor) {
        retriever.setDataSource(data.fileDescriptor, data.startOffset, data.length)
    }

    // Returns the flag or config value selected by kind.
    override fun get(): Any? {
        return when (kind) {
            9 -> {
                // Each branch first calls get() on one object's l field, then reads a value with
                // a() from another and casts it, and a value of another type makes the cast throw.
                t4.l.get()
                v4.d.a() as Boolean
            }
            10 -> {
                t4.l.get()
                v4.k.a() as Boolean
            }
            11 -> {
                z4.l.get()
                B4.b.a() as Boolean
            }
            12 -> {
                J3.l.get()
                L3.a.a() as Boolean
            }
            13 -> {
                x3.l.get()
                z3.a.a() as Boolean
            }
            14 -> {
                s3.l.get()
                u3.a.a() as Boolean
            }
            15 -> {
                // Kinds 15, 19 and 22 narrow the Long to Int, keeping only its low 32 bits, while
                // 16, 17, 18 and 23 return the Long as it is.
                m3.l.get()
                (o3.W.a() as Long).toInt()
            }
            16 -> {
                m3.l.get()
                o3.d0.a() as Long
            }
            17 -> {
                m3.l.get()
                o3.P.a() as Long
            }
            18 -> {
                m3.l.get()
                o3.O.a() as Long
            }
            19 -> {
                m3.l.get()
                (o3.a0.a() as Long).toInt()
            }
            20 -> {
                n4.l.get()
                p4.a.a() as Boolean
            }
            21 -> {
                s3.l.get()
                u3.d.a() as Boolean
            }
            22 -> {
                m3.l.get()
                (o3.o.a() as Long).toInt()
            }
            23 -> {
                m3.l.get()
                o3.M.a() as Long
            }
            24 -> {
                m3.l.get()
                o3.I.a() as String?
            }
            25 -> {
                m3.l.get()
                o3.e0.a() as String?
            }
            26 -> {
                m3.l.get()
                o3.f.a() as String?
            }
            27 -> {
                o4.l.get()
                q4.a.a() as Boolean
            }
            28 -> {
                G4.l.get()
                I4.a.a() as Boolean
            }
            else -> {
                // Every kind not listed, including 7 and anything below 9, ends here.
                E3.l.get()
                G3.a.a() as Boolean
            }
        }
    }

    companion object {

        @Volatile
        @JvmField
        var instance: MediaHelper? = null

        @JvmStatic
        fun String.decodeBase64(): ByteString? {
            // Trailing padding and whitespace are ignored.
            var limit = length
            // Trimming happens only at the end, so an '=' in the middle is not skipped; it reaches
            // the else branch below and the result is null.
            while (limit > 0) {
                val c = this[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }

            // Capacity is six bits per remaining character rounded down, worked out in Long: four
            // characters give 3 bytes, and whitespace inside the text leaves the array longer than
            // needed.
            val out = ByteArray((limit * 6L / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0
            for (pos in 0 until limit) {
                val c = this[pos]
                // Accepts both the standard and the URL-safe alphabet.
                val bits = when (c) {
                    in 'A'..'Z' -> c.code - 65
                    in 'a'..'z' -> c.code - 71
                    in '0'..'9' -> c.code + 4
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> continue
                    else -> return null
                }
                // The offsets map A-Z to 0-25, a-z to 26-51 and digits to 52-61. word keeps
                // shifting left past 24 bits, but each toByte keeps only the low 8 bits of its
                // shift, so every full group of four characters yields exactly its three bytes.
                word = word shl 6 or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
            }

            when (inCount % 4) {
                // One leftover character holds only 6 bits, too few for a byte, so the input is
                // rejected. Two leftovers give one byte: "QQ" makes word 1040, and 1040 shl 12 shr
                // 16 is 65. Three leftovers give two bytes after one extra shift fills the missing
                // 6 bits.
                1 -> return null
                2 -> out[outCount++] = (word shl 12 shr 16).toByte()
                3 -> {
                    val shifted = word shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }

            // The array is cut short only when whitespace inside the text made the estimate too
            // large.
            val bytes = if (outCount == out.size) out else out.copyOf(outCount)
            return ByteString(bytes)
        }

        @JvmStatic
        fun String.decodeHex(): ByteString {
            // Each byte needs two digits, so an odd length fails with IllegalArgumentException.
            // The first digit of a pair becomes the high four bits: "4f" gives 4 shl 4 plus 15,
            // which is 79.
            require(length % 2 == 0) { "Unexpected hex string: $this" }
            val result = ByteArray(length / 2)
            for (i in result.indices) {
                val high = HexDigits.decodeHexDigit(this[i * 2]) shl 4
                result[i] = (HexDigits.decodeHexDigit(this[i * 2 + 1]) + high).toByte()
            }
            return ByteString(result)
        }

        @JvmStatic
        fun String.encodeUtf8(): ByteString {
            val byteString = ByteString(toByteArray(Charsets.UTF_8))
            byteString.utf8 = this
            return byteString
        }

        @JvmStatic
        fun ByteArray.toByteString(): ByteString {
            val byteCount = size
            ByteChecks.checkOffsetAndCount(size, 0, byteCount)
            // copyOfRange copies the whole array, so later writes to the receiver don't change the
            // returned ByteString.
            return ByteString(copyOfRange(0, byteCount))
        }
    }
}
