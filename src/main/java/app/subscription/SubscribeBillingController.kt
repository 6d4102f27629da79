/*
 * Ties a subscribe activity and a purchase scenario to a billing client. The client sends purchase
 * updates to a PurchaseListener that holds this controller.
 */
package app.subscription

import com.android.billingclient.api.BillingClient
import com.evlazo.subscription.SubscribeActivity

class SubscribeBillingController(val activity: SubscribeActivity, val scenario: PurchaseScenario) {

    val billingClient = run {
        val listener = PurchaseListener(this)
        BillingClient.newBuilder(activity.applicationContext)
            .setListener(listener)
            .enablePendingPurchases()
            .build()
    }
}
