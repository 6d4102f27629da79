/*
 * Posts question feedback, subject feedback and textbook uploads as form-encoded requests, each
 * returning a BaseModel with a String payload.
 */
package app.api

import com.evlazo.common.BaseModel
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each base64imgs[] array is sent as one repeated form field per element, in array order, so an
 * empty array sends no such field. Paths with a leading slash resolve from the base URL's host
 * root.
 */
interface TextbookFeedbackApi {

    // 提交题目反馈
    @FormUrlEncoded
    @POST("/api/feedback/question")
    fun submitQuestionFeedback(
        @Field("qid") qid: String,
        @Field("qimgurl") qimgurl: String,
        @Field("type") type: String,
        @Field("detail") detail: String,
        @Field("content") content: String,
        @Field("base64imgs[]") base64Images: Array<String>,
    ): Single<BaseModel<String>>

    // 提交学科反馈
    @FormUrlEncoded
    @POST("/api/feedback/subject")
    fun submitSubjectFeedback(
        @Field("qimgurl") qimgurl: String,
        @Field("subject") subject: String,
        @Field("ocrText") ocrText: String   // ocr文本内容
    ): Single<BaseModel<String>>

    // 提交课本上传
    @FormUrlEncoded
    @POST("/api/upload/textbook")
    fun uploadTextbook(
        @Field("qid") qid: String,
        @Field("qimgurl") qimgurl: String,
        @Field("type") type: String,
        @Field("detail") detail: String,
        @Field("source") source: String,
        @Field("description") description: String,
        @Field("base64imgs[]") base64Images: Array<String>,
    ): Single<BaseModel<String>>
}
