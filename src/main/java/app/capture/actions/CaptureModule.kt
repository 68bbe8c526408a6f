/*
 * Provides the app's executors to Hilt's singleton component.
 */
package app.capture.actions

import app.executor.AppExecutors
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The executors that CaptureFragment is injected with; recording events arrive on diskIO. */
@Module
@InstallIn(SingletonComponent::class)
object CaptureModule {
    @Provides
    @Singleton
    fun appExecutors() = AppExecutors()
}
