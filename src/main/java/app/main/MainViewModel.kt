package app.main

import androidx.lifecycle.ViewModel
import androidx.work.WorkManager
import cookies.UpdateCookiesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import data.SupportRepository
import download.MediaDownloadByUrlUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import pt.keymaster.fo.main.Status
import settings.PreferenceUseCase
import usecase.LogoutUseCase
import usecase.MediaUseCase

/**
 * Two parameters have type PreferenceUseCase and two have MediaUseCase, so injection must tell
 * them apart.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    val updateCompanyUseCase: PreferenceUseCase,
    val updateCookiesUseCase: UpdateCookiesUseCase,
    val loginUseCase: PreferenceUseCase,
    val logoutUseCase: LogoutUseCase,
    val mediaDownloadByBlobUseCase: MediaUseCase,
    val mediaDownloadByUrlUseCase: MediaDownloadByUrlUseCase,
    val getMimeTypeFromUriUseCase: MediaUseCase,
    val workManager: WorkManager,
    val supportRepository: SupportRepository
) : ViewModel() {

  /**
   * Public and mutable because the coroutine classes in this package update it directly. It starts
   * Idle, with no error, no work and no URI.
   */
  val _uiState = MutableStateFlow(
    MainUiState(
      status = Status.Idle,
      isErrorDownloading = false,
      workStarted = false,
      downloadUri = null
    )
  )
  /**
   * A read-only view of the same flow, so every _uiState update appears here.
   */
  val uiState = _uiState.asStateFlow()
}
