/*
 * Declares the Retrofit call that posts a subscription id, purchase token, verify type and
 * AppsFlyer id as a form for server verification. The call returns the resulting subscription
 * model wrapped in BaseModel.
 */
package app.subscription

import com.evlazo.common.BaseModel
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface PurchaseApi {

    @POST("/api/verify/google-play")
    @FormUrlEncoded
    @Headers("api:vip_verify_google")
    fun verifyGooglePurchase(
        @Field("subscriptionId") subscriptionId: String,
        @Field("token") token: String,
        @Field("verifyType") verifyType: String,
        @Field("appsFlyerId") appsFlyerId: String
    ): Single<BaseModel<SubscriptionModel>>
}
