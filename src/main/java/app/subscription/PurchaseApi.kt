package app.subscription

import com.evlazo.common.BaseModel

interface PurchaseApi {

    /**
     * Sends the subscription id, token, verify type and appsFlyerId; the response wraps a
     * SubscriptionModel.
     */
    @mf.o_2("/api/verify/google-play")
    @mf.e
    @mf.k_2("api:vip_verify_google")
    fun verifyGooglePurchase(
        @mf.c_2("subscriptionId") subscriptionId: String,
        @mf.c_2("token") token: String,
        @mf.c_2("verifyType") verifyType: String,
        @mf.c_2("appsFlyerId") appsFlyerId: String
    ): jb.l_2<BaseModel<SubscriptionModel>>
}
