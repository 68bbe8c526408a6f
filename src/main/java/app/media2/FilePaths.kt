/*
 * Resolves a Uri to a filesystem path by its scheme and then by its document provider, querying
 * the DATA column for content URIs.
 */
package app.media2

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

/** Turns a file or media content URI into the path of the file behind it. */
object FilePaths {

    /** The callers name the same lookup getPath and resolvePath. */
    fun getPath(context: Context, uri: Uri): String? = getFilePath(context, uri)

    fun resolvePath(context: Context, uri: Uri): String? = getFilePath(context, uri)

    /**
     * A file URI gives its path; a MediaStore URI, or a media document from the system picker,
     * gives its DATA column. Any other URI, or a row without a path, gives null.
     */
    fun getFilePath(context: Context, uri: Uri): String? {
        // A file URI already carries its path, so no query is made.
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Documents from any provider other than the media one give null without a query.
            if (uri.authority != "com.android.providers.media.documents") return null
            // A media document id is "<type>:<row id>", for example "image:42".
            val (type, id) = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
            // A type other than image or video falls back to the general external Files
            // collection.
            val collection = when (type) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }
            // The row id is bound as a selection argument against the chosen collection's _ID
            // column.
            return queryPath(context, collection, "${MediaStore.MediaColumns._ID}=?", arrayOf(id))
        }
        // A plain content URI, such as a MediaStore item, is queried as it stands, with no
        // selection.
        return queryPath(context, uri, null, null)
    }

    /**
     * A null cursor, or one with no first row, gives null; use closes the cursor either way.
     */
    @Suppress("DEPRECATION") // DATA still holds the path for rows that the app may read
    private fun queryPath(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
}
