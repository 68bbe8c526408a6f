package data.api

import pt.keymaster.fo.core.data.model.AutoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The leading slash in the path resolves against the host root. The Cookie value comes ready-made
 * from the caller, for example "route=abc".
 */
interface AutoDataApi {
    /**
     * Envia dados de configuração de autoDistribuição para o servidor.
     *
     * Utiliza cookies + token para autenticação e injeta um header User-Agent fixo.
     *
     *
     * @param routeAndClientRouteCookie Cabeçalho de cookie contendo informações de rota
     * @param token Token de autenticação enviado no cabeçalho "token"
     * @param body Payload com os dados a enviar (veja [AutoData])
     *
     * @return Retrofit Response representando o status da operação
     */

    @POST("/api/general/autodata")
    @Headers("User-Agent: AndroidAppFOMobile")
    suspend fun postAutoData(
        @Header("Cookie") routeAndClientRouteCookie: String,
        @Header("token") token: String,
        @Body body: AutoData,
    ): Response<Unit>
}
