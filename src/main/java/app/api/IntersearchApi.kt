/*
 * Retrofit endpoint for a form-encoded simple dictionary search.
 */
package app.api

import com.evlazo.common.BaseModel
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import search.DictTranslation

interface IntersearchApi {
    /**
     * The path has no leading slash, so it resolves under the base URL's path. tag and jsonversion
     * are fixed query parameters.
     */
    @FormUrlEncoded
    @POST("intersearch?tag=simple-eh&jsonversion=2")
    fun searchSimple(
        @Field("q") query: String,
        @Field("from") from: String,
        @Field("to") to: String,
        @Field("req_src") requestSource: String,
    ): Single<BaseModel<DictTranslation>>
}
