/*
 * Adapts a Kotlin function to a Play services OnSuccessListener.
 */
package listeners

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands a task's result to a Kotlin function. kind tells the call sites apart: 1 the update check on
 * resume, 2 the one after the remote config.
 */
class SuccessListenerAdapter(private val function: (Any?) -> Unit, val kind: Int) : OnSuccessListener<Any?> {
    /**
     * Every result, null included, is passed on unchanged.
     */
    override fun onSuccess(result: Any?) = function(result)
}
