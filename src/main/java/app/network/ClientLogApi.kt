/*
 * A Retrofit endpoint that posts a map of nullable strings as a client log entry.
 */
package app.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ClientLogApi {
    @POST("/kss/log/client")
    suspend fun sendLog(@Body body: Map<String, String?>): Response<Unit>
}
