/*
 * Hilt bindings that live as long as the app.
 */
package pt.keymaster.fo

import android.content.Context
import androidx.work.WorkManager
import app.diagnostics.ConnectivityMonitor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The main screen's app-wide objects: the one network monitor and WorkManager. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun connectivityMonitor(@ApplicationContext context: Context) = ConnectivityMonitor(context)

    /**
     * This binding is unscoped, but WorkManager.getInstance itself returns the process-wide
     * instance.
     */
    @Provides
    fun workManager(@ApplicationContext context: Context) = WorkManager.getInstance(context)
}
