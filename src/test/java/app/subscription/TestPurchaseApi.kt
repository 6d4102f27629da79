/*
 * Implements PurchaseApi for SubscriptionRulesTest. Each call is recorded, and the call's 1-based
 * count is handed to answer, which chooses the reply. The tests count requests.size to find how
 * many attempts were made.
 */
package app.subscription

import com.evlazo.common.BaseModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single

/**
 * The subscription check of the rules tests, for answers the stand-in server does not give (a
 * server error, no network): each request is kept, and [answer] gives the server's reply to the
 * n-th one (1-based).
 */
class TestPurchaseApi(private val answer: (Int) -> Single<BaseModel<SubscriptionModel>>) : PurchaseApi {
    /**
     * Each entry is [subscriptionId, token, verifyType]. appsFlyerId is not recorded.
     */
    val requests = mutableListOf<List<String>>()

    override fun verifyGooglePurchase(
        subscriptionId: String,
        token: String,
        verifyType: String,
        appsFlyerId: String
    ): Single<BaseModel<SubscriptionModel>> {
        requests += listOf(subscriptionId, token, verifyType)
        // The count is taken after the add, so the first call gets 1.
        return answer(requests.size)
    }

    companion object {
        /** A verified subscription that runs for another 30 days. */
        fun paid(): Single<BaseModel<SubscriptionModel>> =
            reply(0, """{"purchaseType":1,"expireTime":${System.currentTimeMillis() + 30L * 86_400_000},"autoRenewStatus":"STATUS_ON","paymentState":1}""")

        /** The server refuses the purchase (code 1002). */
        fun refused(): Single<BaseModel<SubscriptionModel>> = reply(1002, "null")

        /**
         * Parsing with a TypeToken keeps the generic type BaseModel<SubscriptionModel>. A data
         * value of "null" gives a reply with null data.
         */
        private fun reply(code: Int, data: String): Single<BaseModel<SubscriptionModel>> = Single.just(
            Gson().fromJson("""{"code":$code,"data":$data}""", object : TypeToken<BaseModel<SubscriptionModel>>() {}.type)
        )
    }
}
