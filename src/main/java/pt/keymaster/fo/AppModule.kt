package pt.keymaster.fo

import android.content.Context
import android.content.SharedPreferences
import androidx.work.WorkManager
import app.api.ApiFactory
import app.diagnostics.CompanyStore
import app.diagnostics.ConnectivityMonitor
import app.diagnostics.CookiesRouteStore
import app.diagnostics.DeviceReporter
import app.diagnostics.LoginTokenStore
import app.network.ClientLogApi
import app.media3.MediaUploader
import app.media3.VideoRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The app-wide objects: the stores on the app's preferences, the servers' clients, the network monitor. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun preferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @Provides
    fun companyStore(preferences: SharedPreferences) = CompanyStore(preferences)

    @Provides
    fun cookiesRouteStore(preferences: SharedPreferences) = CookiesRouteStore(preferences)

    @Provides
    fun loginTokenStore(preferences: SharedPreferences) = LoginTokenStore(preferences)

    @Provides
    fun clientLogApi(): ClientLogApi = ApiFactory.createLogApi()

    @Provides
    fun deviceReporter(
        @ApplicationContext context: Context,
        logService: ClientLogApi,
        company: CompanyStore,
        cookies: CookiesRouteStore,
        login: LoginTokenStore,
    ) = DeviceReporter(context, logService, company, cookies, login)

    @Provides
    @Singleton
    fun connectivityMonitor(@ApplicationContext context: Context) = ConnectivityMonitor(context)

    @Provides
    fun mediaUploader(
        company: CompanyStore,
        cookies: CookiesRouteStore,
        login: LoginTokenStore,
        @ApplicationContext context: Context,
    ) = MediaUploader(company, cookies, login, VideoRepository(context), context)

    @Provides
    fun workManager(@ApplicationContext context: Context) = WorkManager.getInstance(context)
}
