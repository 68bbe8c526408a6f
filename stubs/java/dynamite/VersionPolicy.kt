// Stand-in: play-services-basement's DynamiteModule.VersionPolicy and its version lookup under shrunk
// names (the published lookup's members are obfuscated); the result is the published SelectionResult.
package dynamite

import android.content.Context
import com.google.android.gms.dynamite.DynamiteModule

interface VersionPolicy {
    fun selectModule(context: Context, moduleId: String, versions: VersionSource): DynamiteModule.VersionPolicy.SelectionResult
}

interface VersionSource {
    fun getLocalVersion(context: Context, moduleId: String): Int

    fun getRemoteVersion(context: Context, moduleId: String, forceStaging: Boolean): Int
}
