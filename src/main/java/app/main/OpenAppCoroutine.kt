/*
 * Sends an "open_app" report with an empty parameter map.
 */
package app.main

class OpenAppCoroutine(private val viewModel: MainViewModel) {

  suspend fun execute() {
    val openAppMap = hashMapOf<String, String>()
    viewModel.supportRepository.sendReport("open_app", openAppMap)
  }
}
