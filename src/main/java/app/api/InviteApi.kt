/*
 * Retrofit endpoints that add, bind, push and delete invites and claim invite rewards, each
 * returning a BaseModel in a Single.
 */
package app.api

import com.evlazo.common.BaseModel
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths with a leading slash resolve from the base URL's host root, which drops any path on the
 * base URL.
 */
interface InviteApi {

    /**
     * The three v[] values are sent as repeated form entries in the order rewardN1, rewardN2,
     * rewardN3.
     */
    @FormUrlEncoded
    @POST("/api/invite/add")
    fun addInvite(
        @Field("inv_userid") userId: String,
        @Field("inv_country") country: String,
        @Field("v[]") rewardN1: Int,
        @Field("v[]") rewardN2: Int,
        @Field("v[]") rewardN3: Int,
        @Field("v_init") vinit: Int,
        @Field("abtest") abTest: Int,
    ): Single<BaseModel<String>>

    /**
     * CommonParamsInterceptor rewrites only POST requests, so this DELETE passes userid, keyfrom,
     * model and imei itself as query parameters.
     */
    @DELETE("/api/invite/user")
    fun deleteInviteUser(
        @Query("userid") userId: String,
        @Query("keyfrom") fromKey: String,
        @Query("model") model: String,
        @Query("imei") imei: String,
        @Query("abtest") abTest: Int,
    ): Single<BaseModel<String>>

    @FormUrlEncoded
    @POST("/api/invite/bind")
    fun bindInvite(
        @Field("token") token: String,
        @Field("timezone") timezone: String,    // 时区
        @Field("abtest") abTest: Int,
    ): Single<BaseModel<String>>

    @FormUrlEncoded
    @POST("/api/invite/reward")
    fun claimInviteReward(
        @Field("v") v: Int,
        @Field("type") type: String,
        @Field("abtest") abTest: Int,
    ): Single<BaseModel<String>>

    @FormUrlEncoded
    @POST("/api/invite/push")
    fun pushInvite(
        @Field("token") token: String,
        @Field("abtest") abTest: Int,
    ): Single<BaseModel<String>>
}
