package app.main

import app.diagnostics.LoginTokenStore

class LoginCoroutine(private val params: Map<String, String>, private val viewModel: MainViewModel) {

  /**
   * Executes the login process by extracting a login token from the provided parameters.
   *
   * If a token is found, this function:
   * 1. Stores the token in the login token preferences.
   * 2. Sends a login event in a support report.
   */
  suspend fun execute() {
    val loginToken = params["token"]
    // With no "token" key, nothing is stored and no login report is sent. apply() writes the token
    // in the background.
    if(loginToken != null) {
      (viewModel.loginUseCase.repository as LoginTokenStore).preferences.edit().putString("login-token", loginToken).apply()
      // The login report carries no parameters.
      val loginMap = hashMapOf<String, String>()
      viewModel.supportRepository.sendReport("login", loginMap)
    }
  }
}
