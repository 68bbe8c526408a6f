// Stand-in: Dagger's DoubleCheck.provider (as datatransport ships it) under its shrunk name.
package caching

import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck
import javax.inject.Provider

object Caches {
    fun <T> of(provider: Provider<T>): Provider<T> = DoubleCheck.provider(provider)
}
