/*
 * Chooses the view model factory: the lazily resolved owner's default factory when it provides
 * one, or the fragment's own otherwise, so an owner without defaults still yields a factory.
 */
package app.media.preview

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import pt.keymaster.fo.media.preview.PreviewFragment

class ViewModelFactoryLambda(
    private val fragment: PreviewFragment,
    private val viewModelLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = (viewModelLazy.value as? HasDefaultViewModelProviderFactory)
        ?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
}
