/*
 * Binds the save and upload use case interfaces to MediaWorkUseCase.
 */
package app.di

import app.media.work.MediaWorkUseCase
import app.media.work.SaveUseCase
import app.media.work.UploadUseCase
import app.media3.MediaUploader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** MediaWorkUseCase is both use cases of the workers: the edited photo's save and the video upload. */
@Module
@InstallIn(SingletonComponent::class)
object WorkUseCaseModule {
    /**
     * Each interface gets its own MediaWorkUseCase instance around the injected MediaUploader.
     */
    @Provides
    fun provideSaveUseCase(mediaUploader: MediaUploader): SaveUseCase = MediaWorkUseCase(mediaUploader)

    /**
     * Every injection builds a new one, since neither provider is scoped.
     */
    @Provides
    fun provideUploadUseCase(mediaUploader: MediaUploader): UploadUseCase = MediaWorkUseCase(mediaUploader)
}
