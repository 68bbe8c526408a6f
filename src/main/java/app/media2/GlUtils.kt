/*
 * GLES20 helpers that turn GL failures into RuntimeException; both need a current GL context on
 * the calling thread.
 */
package app.media2

import android.opengl.GLES20

fun checkGlError(op: String) {
    val result = GLES20.glGetError()
    if (result != GLES20.GL_NO_ERROR) {
        throw RuntimeException(
            "$op: glError $result",
        )
    }
}

fun compileShader(
    shaderType: Int,
    source: String,
): Int {
    val shader = GLES20.glCreateShader(shaderType)
    // glCreateShader returns 0 on failure, and that 0 is returned without an exception. A shader
    // that fails to compile is deleted before the throw.
    if (shader != 0) {
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        GLES20.glGetShaderiv(
            shader,
            GLES20.GL_COMPILE_STATUS,
            compiled,
            0,
        )
        if (compiled[0] == 0) {
            val info: String = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException(
                "Could not compile shader $shaderType:$info",
            )
        }
    }
    return shader
}
