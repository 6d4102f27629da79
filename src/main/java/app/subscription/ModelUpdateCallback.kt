/*
 * Stores a verified subscription model as current, updates the analytics VIP status from it, then
 * passes the model on to an optional callback.
 */
package app.subscription

import analytics.AnswerAnalytics

class ModelUpdateCallback(val callback: ((SubscriptionModel) -> Unit)?) : (SubscriptionModel) -> Unit {
    override fun invoke(model: SubscriptionModel) {
        VipManager.currentModel = model
        AnswerAnalytics.defaults.isVip = VipManager.currentModel?.getVipStatus() ?: "NOT_VIP"
        callback?.invoke(model)
    }
}
