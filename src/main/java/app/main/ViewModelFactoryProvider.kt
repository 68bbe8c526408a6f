/*
 * Supplies the activity's default view model factory, read again on each invoke.
 */
package app.main

import androidx.lifecycle.ViewModelProvider
import pt.keymaster.fo.main.MainActivity

class ViewModelFactoryProvider(val activity: MainActivity) : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
