/*
 * Stand-in for the Play Store's in-app updates (an app store, not to be had here): hands out
 * Play Core's own FakeAppUpdateManager, one per application, which answers "no update" until a
 * test's own call sets one (setUpdateAvailable, downloadCompletes ...).
 */
package playstore

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import java.util.WeakHashMap

object AppUpdateManagerFactory {
    private val managers = WeakHashMap<Context, FakeAppUpdateManager>()

    @JvmStatic
    fun create(context: Context): AppUpdateManager = synchronized(managers) {
        managers.getOrPut(context.applicationContext) { FakeAppUpdateManager(context.applicationContext) }
    }
}
