/*
 * Keeps the main screen's state in one mutable flow, exposed read-only, and hands page events to
 * one-shot coroutine classes that receive this view model and use its injected holders and flow.
 * Hilt builds it, and named qualifiers tell apart holders of the same type. The extension
 * properties at the end return each holder's wrapped store as Any, which the coroutines cast to
 * the store type they need.
 */
package app.main

import androidx.lifecycle.ViewModel
import androidx.work.WorkManager
import app.editor2.EditorCallbacks as UpdateCookiesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import app.diagnostics.DeviceReporter as SupportRepository
import media.download.FileSaver as MediaDownloadByUrlUseCase
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import pt.keymaster.fo.main.Status
import app.qrcode.usecase.QrCodeUploadUseCase as PreferenceUseCase
import app.media.MultiTypeHolder as LogoutUseCase
import app.media.MediaDownloader as MediaUseCase

@HiltViewModel
class MainViewModel @Inject constructor(
    @Named("company")
    val updateCompanyUseCase: PreferenceUseCase,
    val updateCookiesUseCase: UpdateCookiesUseCase,
    @Named("login")
    val loginUseCase: PreferenceUseCase,
    val logoutUseCase: LogoutUseCase,
    @Named("blob")
    val mediaDownloadByBlobUseCase: MediaUseCase,
    val mediaDownloadByUrlUseCase: MediaDownloadByUrlUseCase,
    @Named("mimeType")
    val getMimeTypeFromUriUseCase: MediaUseCase,
    val workManager: WorkManager,
    val supportRepository: SupportRepository
) : ViewModel() {

  /**
   * Public and mutable so the download coroutines can update it; it starts Idle, with no error, no
   * work started and no URI.
   */
  val _uiState = MutableStateFlow(
    MainUiState(
      status = Status.Idle,
      isErrorDownloading = false,
      workStarted = false,
      downloadUri = null
    )
  )
  val uiState = _uiState.asStateFlow()

  /** The same read-only view under the name LifecycleStateCollector reads. */
  val uiStateHolder get() = uiState

  /** The page's traffic: each runs its coroutine class on the caller's dispatcher. */
  suspend fun updateCompany(company: String) = UpdateCompanyCoroutine(this, company).execute()

  suspend fun updateCookies(cookies: String) = UpdateCookiesCoroutine(this, cookies).execute()

  /**
   * Values pass through toString, so a null header value becomes the text "null" rather than a
   * missing key.
   */
  suspend fun loginSuccess(headers: Map<String, Any?>) =
    LoginCoroutine(headers.mapValues { it.value.toString() }, this).execute()

  suspend fun logout() = LogoutCoroutine(this).execute()
}

/** The store each holder was built with, under the names the coroutines read. */
val PreferenceUseCase.repository: Any get() = autoDataSubmitter
val UpdateCookiesUseCase.repository: Any get() = target
val LogoutUseCase.loginTokenStore: Any? get() = primary
val LogoutUseCase.cookiesRouteStore: Any? get() = secondary
val LogoutUseCase.companyStore: Any? get() = tertiary
