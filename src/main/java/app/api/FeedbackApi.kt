/*
 * Retrofit endpoints for image upload, feedback submission and NPS scores. The absolute URLs in
 * @POST override the client's base URL.
 */
package app.api

import com.evlazo.common.BaseModel
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import search.NosFileResult

/**
 * uploadImage sends the given RequestBody as is, so the caller sets its content type and encoding.
 */
interface FeedbackApi {

    // 上传文件
    @POST("https://upload.example/client/upload")
    fun uploadImage(@Body body: RequestBody): Single<BaseModel<NosFileResult>>

    // 提交反馈信息
    @FormUrlEncoded
    @POST("https://dictionary.example/feedback/open/feedback/add")
    fun submitFeedback(
        @Field("email") email: String,
        @Field("comments") content: String,
        @Field("platform") platform: String,
        @Field("type") type: String,
    ): Single<BaseModel<String>>

    @FormUrlEncoded
    @POST("https://dictionary.example/nps/add")
    fun submitNps(
        @Field("app") app: String,
        @Field("score") score: Int,
    ): Single<BaseModel<String>>
}
