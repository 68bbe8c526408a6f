/*
 * Gets a Hilt entry point for any Context by locating the Application behind it.
 */
package app.media2

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import dagger.hilt.EntryPoints

fun resolveEntryPoint(context: Context, entryPoint: Class<*>): Any? {
    val appContext = context.applicationContext
    // If the application context is not itself an Application, the baseContext links of each
    // ContextWrapper are followed until one is found. Reaching a non-wrapper first ends the walk
    // and throws IllegalStateException.
    val application = if (appContext is Application) appContext else {
        var resolved: Application? = null
        var current: Any? = appContext
        while (true) {
            if (resolved != null) break
            if (current is ContextWrapper) {
                val base = current.baseContext
                if (base is Application) {
                    resolved = base
                } else {
                    current = base
                }
            } else {
                break
            }
        }
        resolved ?: throw IllegalStateException("Could not find an Application in the given context: $appContext")
    }
    return EntryPoints.get(application, entryPoint)
}
