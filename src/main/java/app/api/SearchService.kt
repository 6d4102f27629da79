/*
 * Sends a base64-encoded image for a single-question search or for question cutting.
 */
package app.api

import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import search.QuestionResponse
import search.SearchResult

/**
 * These paths are the ones SearchLogInterceptor names interqsearch_search and interqsearch_cutq
 * under its selected prefix.
 */
interface SearchService {

    // 搜索题目
    @FormUrlEncoded
    @POST("/api/search/single")
    fun searchSingle(
        @Field("base64img") base64Image: String,
        @Field("needText") needText: Boolean,
        @Field("abtest") abTest: Int
    ): Single<SearchResult>

    // 切题
    @FormUrlEncoded
    @POST("/api/search/cutq")
    fun searchCutQuestion(
        @Field("base64img") base64Image: String,
        @Field("abtest") abTest: Int
    ): Single<QuestionResponse>
}
