/*
 * Returns the ViewModelStore of a lazily resolved owner; the owner is first resolved when invoke
 * is called.
 */
package app.editor

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val storeProducer: Lazy<ViewModelStoreOwner>,
    private val switchValue: Int,
) : Function0<ViewModelStore> {
    override fun `invoke`(): ViewModelStore = when (switchValue) {
        0 -> {
            storeProducer.value.viewModelStore
        }
        else -> {
            storeProducer.value.viewModelStore
        }
    }
}
