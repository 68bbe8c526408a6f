/*
 * Provides the media helpers, each built from the application context rather than an activity's.
 */
package app.di

import android.content.Context
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import app.media3.BitmapLoader
import app.media3.FileDisposer
import app.media3.MediaUploader
import app.media3.ThumbnailGenerator
import app.media3.VideoRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/** The media helpers of app.media3 that the upload workers and use cases take. */
@Module
@InstallIn(SingletonComponent::class)
object MediaModule {
    /**
     * None of these providers is scoped, so each injection gets a new instance.
     */
    @Provides
    fun provideBitmapLoader(@ApplicationContext context: Context) = BitmapLoader(context)

    @Provides
    fun provideFileDisposer(@ApplicationContext context: Context) = FileDisposer(context)

    @Provides
    fun provideThumbnailGenerator(@ApplicationContext context: Context) = ThumbnailGenerator(context)

    /**
     * The VideoRepository is built here on the same context instead of being injected, so each
     * MediaUploader has its own.
     */
    @Provides
    fun provideMediaUploader(
        companyStore: CompanyStore,
        cookiesRouteStore: CookiesRouteStore,
        loginTokenStore: LoginTokenStore,
        @ApplicationContext context: Context,
    ) = MediaUploader(companyStore, cookiesRouteStore, loginTokenStore, VideoRepository(context), context)
}
