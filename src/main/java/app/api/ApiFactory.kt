package app.api

import app.network.ClientLogApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the clients of the servers that the app talks to. Each keeps the code's own host unless
 * the system property fo.server (for example http://127.0.0.1:8088) names one server that stands
 * in for all of them.
 */
object ApiFactory {
    /**
     * Each baseUrl call reads this property again; it is not cached.
     */
    const val SERVER_PROPERTY = "fo.server"

    /** The log service's host: the code names only its path, /kss/log/client. */
    const val LOG_HOST = "https://log.service.example"

    /** The host itself, or the server that fo.server names. */
    fun baseUrl(host: String): String = System.getProperty(SERVER_PROPERTY) ?: host

    /** The company API at https://<company>.company.example. */
    fun createApi(company: String): CompanyApi =
        create(String.format("https://%s.company.example", company), CompanyApi::class.java)

    /** The log service that DeviceReporter sends its reports to. */
    fun createLogApi(): ClientLogApi = create(LOG_HOST, ClientLogApi::class.java)

    /**
     * Every client gets its own OkHttp client with 30-second connect, write and read timeouts, and
     * Gson for bodies. Retrofit throws if the base address is not a valid HTTP URL.
     */
    private fun <T> create(host: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl(host))
        .client(
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
