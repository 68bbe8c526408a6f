// Stand-in: firebase-encoders-proto's default fallback encoder under its shrunk name: it fails for
// any type that has no encoder of its own.
package encoders

import com.google.firebase.encoders.EncodingException
import com.google.firebase.encoders.ObjectEncoder

object DefaultEncoders {
    @JvmField
    val fallback = ObjectEncoder<Any> { value, _ ->
        throw EncodingException("Couldn't find encoder for type " + value.javaClass.canonicalName)
    }
}
