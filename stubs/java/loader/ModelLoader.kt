// Stand-in: Glide's model-loader types under their shrunk names (ModelLoader, ModelLoaderFactory,
// MultiModelLoaderFactory, DirectResourceLoader.ResourceOpener) and the two resource loaders, which
// hold what they load from. Glide's own loader constructors are not public, so nothing is handed on.
package loader

import android.content.Context
import android.content.res.Resources

/**
 * Has no members, unlike Glide's ModelLoader, which declares buildLoadData and handles.
 */
interface ModelLoader

interface LoaderFactory {
    fun build(multiFactory: ValueProvider?): ModelLoader
}

interface ValueProvider {
    fun create(modelClass: Class<*>, dataClass: Class<*>): Any
}

interface ResourceOpener {
    fun open(r: Resources?, id: Int, theme: Resources.Theme?): Any?

    fun close(data: Any?)

    fun getDataClass(): Class<*>
}

class ContextLoader(@JvmField val context: Context?, @JvmField val source: Any) : ModelLoader

class IndexedContextLoader(@JvmField val context: Context?, @JvmField val kind: Int) : ModelLoader
