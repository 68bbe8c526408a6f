package domain.autodata

import app.diagnostics.CompanyStore as CompanyRepository
import app.diagnostics.CookiesRouteStore as CookiesRepository
import app.diagnostics.LoginTokenStore as LoginRepository
import app.logging.Logger as ApplicationLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import data.api.ApiClientFactory
import kotlinx.coroutines.TimeoutCancellationException
import pt.keymaster.fo.core.data.model.AutoData
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Classe responsável exclusivamente por enviar os dados de autoDistribuição ao servidor.
 *
 * Esta classe:
 * - Recolhe os dados necessários via repositórios internos ([companyRepository], [cookiesRepository], [loginRepository]);
 * - Cria uma instância Retrofit com base na empresa atual;
 * - Executa a chamada assíncrona de envio de dados;
 * - Retorna um [Result] com [Unit] em caso de sucesso ou erro;
 * - Regista automaticamente exceções no [FirebaseCrashlytics].
 *
 * @constructor Injeta os repositórios necessários para fornecer os dados esperados pelo endpoint Retrofit.
 */
class AutoDataSubmitter (
    private val companyRepository: CompanyRepository,
    private val cookiesRepository: CookiesRepository,
    private val loginRepository: LoginRepository


) {

    suspend fun sendAutoData(signature: String, code: String, takeover: String): Result<Unit> {
        try {
            val route = cookiesRepository.getCookiesRoute()
            val userToken = loginRepository.getLoginToken()
            val companyPrefix = companyRepository.getCompany()
            // For example, "acme.qa" becomes "acme". A null company stays null.
            val company = companyPrefix?.removeSuffix(".qa")

            // Any missing value becomes an IOException. The Throwable handler below records it and
            // returns a failure.
            if (route == null || userToken == null || company == null)throw IOException()
            //null se o texto for vazio
            var codeParams: String? = code
            // An empty code is sent as null.
            if (code.isEmpty()){
                codeParams = null
            }


            // For example, a route of "abc" gives the Cookie header "route=abc".
            val requestBodyCookies = "route=$route"
            val client = ApiClientFactory.createService(company)
            val bodyData = AutoData(
                signature,
                codeParams,
                takeover
            )

            val response = client.postAutoData(requestBodyCookies, userToken, bodyData)
            // Only status 200 is success. Any other code, including 201 or 204, returns a failure.
            return if (response.code() == 200)
                Result.success(Unit)
            else
                Result.failure(Exception())


        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException. It must be
            // caught first so it is reported instead of rethrown.
            ApplicationLogger.uprootTrees()
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        } catch (e: CancellationException) {
            // Other cancellations are rethrown so coroutine cancellation propagates to the caller.
            throw e
        }  catch (e: Throwable) {
            // Catching Throwable also turns Errors into a failed Result.
            ApplicationLogger.uprootTrees()
            FirebaseCrashlytics.getInstance().recordException(e)
            return Result.failure(e)
        }

    }


}
