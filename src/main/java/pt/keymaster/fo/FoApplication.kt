/*
 * Application class set up by Hilt. It gives CameraX a Camera2 configuration that logs only
 * errors, and gives WorkManager a configuration whose workers are built by the injected Hilt
 * factory.
 */
package pt.keymaster.fo

import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class FoApplication : Hilt_FoApplication(), CameraXConfig.Provider, Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    override fun getCameraXConfig(): CameraXConfig =
        CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setMinimumLoggingLevel(Log.ERROR)
            .build()

    /**
     * This getter reads the injected workerFactory, so it must not be requested before Hilt has
     * injected this class.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

}
