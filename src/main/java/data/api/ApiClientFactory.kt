package data.api

import app.api.ApiFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Fábrica responsável por criar instâncias configuradas do serviço Retrofit [AutoDataApi],
 * tendo como base o nome da empresa (subdomínio).
 *
 * Esta classe:
 * - Constrói um cliente HTTP com timeouts de 30 segundos;
 * - Insere um interceptor de logging com nível NONE (nada é registado);
 * - Usa [GsonConverterFactory] para converter objetos em JSON;
 * - Resolve automaticamente a URL base com base no nome da empresa;
 */
object ApiClientFactory {

    /**
     * Each call builds a new OkHttpClient and Retrofit instance. Nothing is cached between calls.
     */
    fun createService(company: String): AutoDataApi {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // With level NONE the interceptor records nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()

        val keyMasterDomain = String.format("https://%s.service.example", company)

        val retrofit = Retrofit.Builder()
            .baseUrl(ApiFactory.baseUrl(keyMasterDomain))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(AutoDataApi::class.java)
    }
}
