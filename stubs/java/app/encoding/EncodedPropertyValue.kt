// Stand-in: firebase-encoders-proto's generated @Protobuf value (field tag and int encoding) under its
// shrunk name, built through the published AtProtobuf builder.
package app.encoding

import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.encoders.proto.Protobuf

fun EncodedPropertyValue(tag: Int, intEncoding: Protobuf.IntEncoding): Protobuf =
    AtProtobuf().tag(tag).intEncoding(intEncoding).build()
