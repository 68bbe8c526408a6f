/*
 * Standalone helpers for Firebase protobuf field descriptors, CameraX surface combinations, a
 * session builder and string assembly. The descriptor helpers attach a protobuf tag and integer
 * encoding through withProperty. The surface helpers add configs made by SurfaceConfig.create. The
 * string helpers append their arguments in the order written in each body, which does not always
 * follow the parameter order.
 */
package app.media2

import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig.ConfigSize
import androidx.camera.core.impl.SurfaceConfig.ConfigType
import androidx.camera.core.impl.SurfaceConfig.Companion.create
import app.logging.SessionBuilder
import app.logging.SessionHolder
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.encoders.proto.Protobuf
import java.util.ArrayList

fun addFieldProperty(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
) {
    // The built FieldDescriptor is not returned; the caller is left with only builder, after
    // withProperty.
    builder
        .withProperty(AtProtobuf().tag(value).intEncoding(property).build())
        .build()
}

fun addSurfaceConfigs(
    surfaceType: ConfigType,
    surfaceConfigSize: ConfigSize,
    surfaceCombination: SurfaceCombination,
    surfaceType2: ConfigType,
    surfaceConfigSize2: ConfigSize,
) {
    // The two configs are added in argument order: the first pair, then the second.
    surfaceCombination.addSurfaceConfig(create(surfaceType, surfaceConfigSize))
    surfaceCombination.addSurfaceConfig(create(surfaceType2, surfaceConfigSize2))
}

/** The recording's file name helper, called as StringHelper.concatTwo. */
object StringHelper {
    fun concatTwo(
        first: String,
        second: String,
    ): String {
        return first + second
    }
}

fun concatThree(
    first: String,
    second: String,
    third: String,
): String = first + second + third

/**
 * Shifts value so that min maps to offset, then scales: value 5, min 2, scale 10 and offset 1 give
 * 31.
 */
fun scaleAndOffset(
    value: Float,
    min: Float,
    scale: Float,
    offset: Float,
): Float {
    return (value - min) * scale + offset
}

fun prepareAndCommit(holder: SessionHolder): SessionBuilder {
    // The builder is configured before it is committed, and the committed builder itself is
    // returned.
    val session = holder.createBuilder()
    session.configure()
    session.commit()
    return session
}

fun addSurfaceConfigToList(
    surfaceType: ConfigType,
    surfaceConfigSize: ConfigSize,
    surfaceCombination: SurfaceCombination,
    surfaceCombinations: ArrayList<SurfaceCombination>,
    fullySpecifiedCombination: SurfaceCombination,
): SurfaceCombination {
    // This has three separate effects: the config goes into surfaceCombination,
    // fullySpecifiedCombination is appended to the list, and a new empty SurfaceCombination is
    // returned.
    val newSurfaceCombination = SurfaceCombination()
    surfaceCombination.addSurfaceConfig(create(surfaceType, surfaceConfigSize))
    surfaceCombinations.add(fullySpecifiedCombination)
    return newSurfaceCombination
}

/**
 * Builds the tagged descriptor, then returns a fresh builder for name instead of the builder
 * passed in; addFieldPropertyAndBuildNamed behaves the same way.
 */
fun addFieldPropertyAndBuild(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
    name: String,
): FieldDescriptor.Builder {
    builder.withProperty(AtProtobuf().tag(value).intEncoding(property).build()).build()
    return FieldDescriptor.builder(name)
}

fun addFieldPropertyAndBuildNamed(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
    name: String,
): FieldDescriptor.Builder {
    builder.withProperty(AtProtobuf().tag(value).intEncoding(property).build()).build()
    return FieldDescriptor.builder(name)
}

/**
 * Tags the field the same way as addFieldProperty but returns the built FieldDescriptor;
 * buildNamedFieldProperty is identical.
 */
fun buildFieldProperty(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
): FieldDescriptor =
    builder
        .withProperty(AtProtobuf().tag(value).intEncoding(property).build())
        .build()

fun buildNamedFieldProperty(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
): FieldDescriptor =
    builder
        .withProperty(AtProtobuf().tag(value).intEncoding(property).build())
        .build()

fun appendCharAndGet(
    char: Char,
    name: String,
    builder: StringBuilder,
): String {
    // builder keeps the appended char, so calls accumulate: "ab" plus 'c' returns "abc" and leaves
    // builder holding "abc".
    builder.append(char)
    return builder.toString()
}

/**
 * Text comes first: 5 and "id" give "id5".
 */
fun concatIntAndString(
    number: Int,
    text: String,
): String = StringBuilder(text).append(number).toString()

/**
 * The order is suffix, number, prefix: concatIntAndStrings(3, "a", "b") gives "a3b".
 */
fun concatIntAndStrings(
    number: Int,
    suffix: String,
    prefix: String,
): String = StringBuilder(suffix).append(number).append(prefix).toString()

fun concatLong(
    prefix: String,
    suffix: Long,
): String = StringBuilder(prefix).append(suffix).toString()

fun concatStrings(
    base: String,
    suffix: String,
): String = StringBuilder(base).append(suffix).toString()

fun concatStringsThree(
    prefix: String,
    middle: String,
    suffix: String,
): String = StringBuilder(prefix).append(middle).append(suffix).toString()

fun concatFiveStrings(
    prefix: String,
    middle: String,
    second: String,
    third: String,
    suffix: String,
): String =
    StringBuilder(prefix)
        .append(middle)
        .append(second)
        .append(third)
        .append(suffix)
        .toString()

fun appendLongAndString(
    builder: StringBuilder,
    prefix: Long,
    suffix: String,
): String {
    // Appends to the caller's builder, so the result includes any earlier text: builder "x" with 7
    // and "s" returns "x7s".
    builder.append(prefix)
    builder.append(suffix)
    return builder.toString()
}

fun appendStringAndInt(
    builder: StringBuilder,
    prefix: String,
    suffix: Int,
): String {
    // The Int goes in before the String: builder "x", prefix "p" and suffix 7 return "x7p".
    builder.append(suffix)
    builder.append(prefix)
    return builder.toString()
}

fun appendTwoStrings(
    builder: StringBuilder,
    prefix: String,
    suffix: String,
): String {
    // Mutates builder like appendLongAndString and returns its full content.
    builder.append(prefix)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Returns the builder itself holding prefix, number and suffix: 4, "n" and "s" hold "n4s".
 */
fun newBuilderIntStrings(
    number: Int,
    prefix: String,
    suffix: String,
): StringBuilder =
    StringBuilder(prefix).append(number).append(suffix)

fun newBuilderFromSequence(
    sequence: CharSequence,
    sequenceName: String,
    function: Function2<*, *, *>,
    functionName: String,
    text: CharSequence,
): StringBuilder = StringBuilder().append(text)

fun newBuilderFromString(suffix: String): StringBuilder = StringBuilder().append(suffix)

/**
 * For example, "s" with count 2, start 5, separator ":" and steps "x" gives "s2:5x".
 */
fun newBuilderMixed(
    source: String,
    count: Int,
    start: Int,
    separator: String,
    steps: String,
): StringBuilder =
    StringBuilder(source).append(count).append(separator).append(start).append(steps)

fun newBuilderTwoStrings(
    prefix: String,
    suffix: String,
): StringBuilder = StringBuilder().append(prefix).append(suffix)

fun newBuilderThreeStrings(
    prefix: String,
    middle: String,
    suffix: String,
): StringBuilder = StringBuilder(prefix).append(middle).append(suffix)

fun newBuilderFiveStrings(
    source: String,
    prefix: String,
    middle: String,
    second: String,
    third: String,
): StringBuilder =
    StringBuilder(source)
        .append(prefix)
        .append(middle)
        .append(second)
        .append(third)

fun invokeWithSum(
    first: Int,
    second: Int,
    invoke: (Int) -> Unit,
) {
    // The sum uses Int arithmetic and wraps on overflow: Int.MAX_VALUE plus 1 passes
    // Int.MIN_VALUE.
    invoke(first + second)
}

fun addFieldPropertyVoid(
    value: Int,
    property: Protobuf.IntEncoding,
    builder: FieldDescriptor.Builder,
) {
    // Same as addFieldProperty: the built descriptor is not returned.
    builder.withProperty(AtProtobuf().tag(value).intEncoding(property).build()).build()
}
