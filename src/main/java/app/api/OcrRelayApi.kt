/*
 * Uploads an image with id and app-version parts. Its path is the only multipart one that
 * CommonParamsInterceptor adds common fields to.
 */
package app.api

import app.util.TextResult
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface OcrRelayApi {
    @Multipart
    @POST("interocrrelay/api/ocrtrans-raw")
    fun uploadOcrRaw(
        @Part image: MultipartBody.Part,
        @Part id: MultipartBody.Part,
        @Part appVersion: MultipartBody.Part,
    ): Single<TextResult>
}
