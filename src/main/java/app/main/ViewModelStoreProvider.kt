package app.main

import pt.keymaster.fo.main.MainActivity

/**
 * Kind 0 yields the view model store; any other value yields the default creation extras.
 */
class ViewModelStoreProvider(val activity: MainActivity, val kind: Int) : () -> Any {
  override fun invoke(): Any = when (kind) {
    0 -> activity.viewModelStore
    else -> activity.defaultViewModelCreationExtras
  }
}
