/*
 * Stores the given company under the "company" key in the company store's preferences.
 */
package app.main

import app.diagnostics.CompanyStore

class UpdateCompanyCoroutine(private val viewModel: MainViewModel, private val company: String) {

  suspend fun execute() {
    (viewModel.updateCompanyUseCase.repository as CompanyStore).preferences.edit().putString("company", company).apply()
  }
}
