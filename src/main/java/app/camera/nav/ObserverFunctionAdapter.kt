/*
 * Wraps either a CameraActions or a CaptureClickHandler as a LiveData Observer, and caseIndex
 * records which constructor was used so that each call casts back to that type. onChanged forwards
 * the new value to the wrapped function. Equality and hashing follow the wrapped function, so two
 * adapters around the same function count as the same observer.
 */
package app.camera.nav

import androidx.lifecycle.Observer
import app.capture.actions.CaptureClickHandler
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for converting a function to a [Observer].
 */
class ObserverFunctionAdapter private constructor(private val function: Any, private val caseIndex: Int) : Observer<Any?>, FunctionAdapter {

    constructor(function: CameraActions) : this(function as Any, 0)
    constructor(function: CaptureClickHandler) : this(function as Any, 1)

    override fun getFunctionDelegate(): Function<*> = when (caseIndex) {
        0 -> function as CameraActions
        else -> function as CaptureClickHandler
    }

    override fun equals(other: Any?): Boolean = when (caseIndex) {
        // Both branches match any Observer that is also a FunctionAdapter whose delegate equals
        // the wrapped function.
        0 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
        else -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
    }

    override fun hashCode(): Int = when (caseIndex) {
        0 -> (function as CameraActions).hashCode()
        else -> (function as CaptureClickHandler).hashCode()
    }

    override fun onChanged(p0: Any?) {
        when (caseIndex) {
            0 -> (function as CameraActions).invoke(p0)
            else -> (function as CaptureClickHandler).invoke(p0)
        }
    }
}
