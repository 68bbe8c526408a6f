/*
 * Kind 0 returns the activity's view model store; any other kind returns its default creation
 * extras.
 */
package app.main

import pt.keymaster.fo.main.MainActivity

class ViewModelStoreProvider<T>(val activity: MainActivity, val kind: Int) : () -> T {
  override fun invoke(): T = when (kind) {
    0 -> activity.viewModelStore
    else -> activity.defaultViewModelCreationExtras
  } as T
}
