/*
 * Immutable holder of a single Uri, printed by toString as Params.
 */
package media.download

import android.net.Uri

data class UriParams(
    val uri: Uri
) {
    override fun toString(): String = "Params(uri=$uri)"
}
