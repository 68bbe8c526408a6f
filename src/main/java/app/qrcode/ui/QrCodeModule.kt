/*
 * Provides the QR screen's upload use case inside each ViewModel's scope.
 */
package app.qrcode.ui

import app.qrcode.usecase.QrCodeUploadUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import domain.autodata.AutoDataSubmitter

/** QrCodeUploadUseCase has one constructor per role; QrCodeViewModel gets the AutoDataSubmitter one. */
@Module
@InstallIn(ViewModelComponent::class)
object QrCodeModule {
    /**
     * Unscoped, so each injection gets a new instance; the three stores from the graph are wrapped
     * in an AutoDataSubmitter first.
     */
    @Provides
    fun provideQrCodeUploadUseCase(
        companyStore: CompanyStore,
        cookiesRouteStore: CookiesRouteStore,
        loginTokenStore: LoginTokenStore
    ): QrCodeUploadUseCase = QrCodeUploadUseCase(AutoDataSubmitter(companyStore, cookiesRouteStore, loginTokenStore))
}
