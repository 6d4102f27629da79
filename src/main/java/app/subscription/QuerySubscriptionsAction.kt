/*
 * Asks the billing client for the details of the SKUs configured for the scenario. The result goes
 * to a new PurchaseListener, which passes it to the activity.
 */
package app.subscription

import com.android.billingclient.api.SkuDetailsParams

class QuerySubscriptionsAction(private val owner: SubscribeBillingController) : () -> Unit {
    override fun invoke() {
        val builder = SkuDetailsParams.newBuilder()
        val stringList = owner.scenario.config.skus
        builder.setSkusList(ArrayList(stringList))
        // "subs" is the billing library's type for subscription products.
        builder.setType("subs")
        val params = builder.build()
        val listener = PurchaseListener(owner)
        owner.billingClient.querySkuDetailsAsync(params, listener)
    }
}
