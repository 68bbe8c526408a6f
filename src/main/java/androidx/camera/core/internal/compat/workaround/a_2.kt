package androidx.camera.core.internal.compat.workaround

import androidx.camera.core.impl.SessionConfig
import androidx.credentials.webauthn.Cbor
import java.util.Comparator
import kotlin.jvm.internal.Ref

/**
 * The target is captured once and shared by every comparison this instance makes.
 */
class a_2(target: Any?, kind: Int) : Comparator<Any?> {
    @JvmField
    val c: Int = kind

    @JvmField
    val l: Any? = target

    override fun compare(left: Any?, right: Any?): Int {
        // Kind 0 orders session output configs with the SurfaceSorter in l. Every other kind
        // compares byte arrays through Cbor with the Ref in l.
        when (c) {
            0 -> {
                val config = left as SessionConfig.OutputConfig
                val config1 = right as SessionConfig.OutputConfig
                return SurfaceSorter.a(l as SurfaceSorter, config, config1)
            }
            else -> {
                val bytes = left as ByteArray
                val bytes1 = right as ByteArray
                return Cbor.a(l as Ref.ObjectRef<*>, bytes, bytes1)
            }
        }
    }
}
