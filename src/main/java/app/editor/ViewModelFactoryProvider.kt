/*
 * Picks the ViewModel factory for the editor fragment. It uses the lazily resolved owner's default
 * factory when the owner offers one, and falls back to the fragment's own default factory.
 */
package app.editor

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import pt.keymaster.fo.media.editor.EditorFragment

class ViewModelFactoryProvider(
    private val receiver: EditorFragment,
    private val ownerProducer: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelProvider.Factory> {
    override fun `invoke`(): ViewModelProvider.Factory = {
        val owner =
          ownerProducer.value
        val foundFactory =
            if (owner is HasDefaultViewModelProviderFactory) {
              // Reading ownerProducer.value above resolves the Lazy on the first invoke, not at
              // construction.
              owner.defaultViewModelProviderFactory
            } else {
              null
            }
        foundFactory ?: receiver.defaultViewModelProviderFactory
      }.invoke()
}
