/*
 * Clears the saved login token, cookie route and company by removing each key from its store's
 * preferences; a store of another type, or null, makes its cast throw.
 */
package app.main

import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore

class LogoutCoroutine(private val viewModel: MainViewModel) {

  suspend fun execute() {
    (viewModel.logoutUseCase.loginTokenStore as LoginTokenStore).preferences.edit().remove("login-token").apply()
    (viewModel.logoutUseCase.cookiesRouteStore as CookiesRouteStore).preferences.edit().remove("cookies_route").apply()
    (viewModel.logoutUseCase.companyStore as CompanyStore).preferences.edit().remove("company").apply()
  }
}
