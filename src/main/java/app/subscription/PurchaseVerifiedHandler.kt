/*
 * Runs after a purchase passes server verification: stores the model as current, updates the
 * analytics VIP status, then tells the activity the purchase succeeded.
 */
package app.subscription

import analytics.AnswerAnalytics
import com.android.billingclient.api.Purchase

class PurchaseVerifiedHandler(private val owner: SubscribeBillingController, private val purchase: Purchase) : (SubscriptionModel) -> Unit {
    override fun invoke(model: SubscriptionModel) {
        VipManager.currentModel = model
        AnswerAnalytics.defaults.isVip = VipManager.currentModel?.getVipStatus() ?: "NOT_VIP"
        owner.activity.handlePurchasesSuccess(purchase)
    }
}
