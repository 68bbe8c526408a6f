/*
 * Supplies MainViewModel's dependencies for each ViewModel; bindings of the same type are told
 * apart by @Named qualifiers.
 */
package pt.keymaster.fo.main

import android.content.Context
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import app.editor2.EditorCallbacks
import app.media.MediaDownloader
import app.media.MultiTypeHolder
import app.media3.MediaUploader
import app.qrcode.usecase.QrCodeUploadUseCase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Named
import media.download.FileSaver

/**
 * MainViewModel's use cases, the holders the app keeps them in: the tenant and the login token
 * each in a PreferenceUseCase over its store, the route cookie, the three stores for logout, and a
 * MediaUseCase that saves a base64 file in Downloads and one whose context reads MIME types.
 */
@Module
@InstallIn(ViewModelComponent::class)
object MainModule {
    /**
     * There are two QrCodeUploadUseCase bindings, so each injection site must ask for company or
     * login by name, or Hilt reports a duplicate binding.
     */
    @Provides
    @Named("company")
    fun updateCompanyUseCase(store: CompanyStore) = QrCodeUploadUseCase(store)

    @Provides
    @Named("login")
    fun loginUseCase(store: LoginTokenStore) = QrCodeUploadUseCase(store)

    /**
     * The only EditorCallbacks binding, so it needs no qualifier.
     */
    @Provides
    fun updateCookiesUseCase(store: CookiesRouteStore) = EditorCallbacks(store)

    /**
     * Each call builds a new holder; nothing in this module is scoped.
     */
    @Provides
    fun logoutUseCase(company: CompanyStore, cookies: CookiesRouteStore, login: LoginTokenStore) =
        MultiTypeHolder(company, cookies, login)

    /**
     * This binding and the mimeType one are built the same way, from the application context and
     * 0; only their names differ.
     */
    @Provides
    @Named("blob")
    fun mediaDownloadByBlobUseCase(@ApplicationContext context: Context) = MediaDownloader(context, 0)

    @Provides
    @Named("mimeType")
    fun getMimeTypeFromUriUseCase(@ApplicationContext context: Context) = MediaDownloader(context, 0)

    /**
     * Unnamed, since it is the only FileSaver binding.
     */
    @Provides
    fun mediaDownloadByUrlUseCase(uploader: MediaUploader, @ApplicationContext context: Context) =
        FileSaver(uploader, context)
}
