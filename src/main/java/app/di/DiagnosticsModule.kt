/*
 * Provides DeviceReporter with the session stores and a log API client.
 */
package app.di

import android.content.Context
import app.api.ApiFactory
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.DeviceReporter
import app.diagnostics.LoginTokenStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/** The diagnostics report that every upload worker sends to the log service. */
@Module
@InstallIn(SingletonComponent::class)
object DiagnosticsModule {
    /**
     * This provider is unscoped, so each injection builds a new DeviceReporter and a new log
     * client. The client's base address is resolved through fo.server at that moment.
     */
    @Provides
    fun provideDeviceReporter(
        @ApplicationContext context: Context,
        companyStore: CompanyStore,
        cookiesRouteStore: CookiesRouteStore,
        loginTokenStore: LoginTokenStore,
    ) = DeviceReporter(context, ApiFactory.createLogApi(), companyStore, cookiesRouteStore, loginTokenStore)
}
