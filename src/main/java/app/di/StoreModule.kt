/*
 * Provides the preferences file named fo and the three stores that read and write it.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * The session stores (company, route cookie, login token), all on the app's one preferences file,
 * so what the main screen writes is what the uploads and reports read.
 */
@Module
@InstallIn(SingletonComponent::class)
object StoreModule {
    /**
     * The provider is unscoped, but getSharedPreferences returns the same object for the same name
     * within a process. All stores therefore share one cache and see each other's writes at once.
     */
    @Provides
    fun providePreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("fo", Context.MODE_PRIVATE)

    @Provides
    fun provideCompanyStore(prefs: SharedPreferences) = CompanyStore(prefs)

    @Provides
    fun provideCookiesRouteStore(prefs: SharedPreferences) = CookiesRouteStore(prefs)

    @Provides
    fun provideLoginTokenStore(prefs: SharedPreferences) = LoginTokenStore(prefs)
}
