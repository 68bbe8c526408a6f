/*
 * Declares the company API calls as Retrofit suspend functions returning Response<ResponseBody>.
 * An HTTP error status therefore comes back as a response for the caller to inspect, not as an
 * exception, and the caller reads each body itself.
 */
package app.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The company API. Every call carries the route cookie ("route=<value>") and the login token;
 * an upload goes to its work, with the file, its thumbnail or frame, its name and type, and the
 * optional apply_to (left out when null).
 */
interface CompanyApi {
    /**
     * file and thumbnail are whole parts that carry their own form names and file names. name and
     * type are plain form fields, and workId is encoded into the path.
     */
    @Multipart
    @POST("/api/general/works/{workId}/photo")
    suspend fun uploadPhoto(
        @Path("workId") workId: String,
        @Header("Cookie") cookie: String,
        @Header("token") token: String,
        @Part file: MultipartBody.Part,
        @Part thumbnail: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("type") type: RequestBody,
        @Part("apply_to") applyTo: RequestBody?,
    ): Response<ResponseBody>

    /**
     * Same layout as uploadPhoto, with the video and its frame as the two file parts.
     */
    @Multipart
    @POST("/api/general/works/{workId}/video")
    suspend fun uploadVideo(
        @Path("workId") workId: String,
        @Header("Cookie") cookie: String,
        @Header("token") token: String,
        @Part video: MultipartBody.Part,
        @Part frame: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("type") type: RequestBody,
        @Part("apply_to") applyTo: RequestBody?,
    ): Response<ResponseBody>

    /** url is the file's full address on the company host. */
    @Streaming
    @GET
    suspend fun downloadFile(
        @Url url: String,
        @Header("Cookie") cookie: String,
        @Header("token") token: String,
    ): Response<ResponseBody>
}
