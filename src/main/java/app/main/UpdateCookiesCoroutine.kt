package app.main

import app.diagnostics.CookiesRouteStore

class UpdateCookiesCoroutine(private val viewModel: MainViewModel, private val cookiesString: String) {

  suspend fun execute() {
    // Entries without a "=" (such as an empty string) carry no value and are skipped
    val cookiesMap = cookiesString.split(";").filter { it.contains("=") }.associate {
      // Only the first two pieces are used, so "a=b=c" stores "b" for key "a". A repeated key
      // keeps its last value.
      val (key, value) = it.split("=")
      key.trim() to value.trim()
    }
    // Without a route cookie, an empty string is stored rather than the key being removed.
    val route = cookiesMap["route"] ?: ""
    (viewModel.updateCookiesUseCase.repository as CookiesRouteStore).preferences.edit().putString("cookies_route", route).apply()
  }
}
