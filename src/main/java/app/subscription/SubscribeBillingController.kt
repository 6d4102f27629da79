package app.subscription

import com.evlazo.subscription.SubscribeActivity

class SubscribeBillingController(val activity: SubscribeActivity, val scenario: PurchaseScenario) {

    /**
     * Built once per controller, with this controller passed to its PurchaseListener.
     */
    val billingClient = run {
        val listener = PurchaseListener(this)
        p.c_2.a_2(activity.applicationContext, null).apply {
            c = listener
            b()
        }.a()
    }
}
