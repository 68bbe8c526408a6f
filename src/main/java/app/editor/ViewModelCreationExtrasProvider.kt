/*
 * Supplies CreationExtras from a lazily resolved owner: the owner's defaults if it provides a
 * default factory, otherwise the empty extras.
 */
package app.editor

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(
    private val ownerProducer: Lazy<ViewModelStoreOwner>,
) : Function0<CreationExtras> {
    override fun `invoke`(): CreationExtras = {
        val owner =
          ownerProducer.value
        if (owner is HasDefaultViewModelProviderFactory) {
          owner.defaultViewModelCreationExtras
        } else {
          CreationExtras.Empty
        }
      }.invoke()
}
