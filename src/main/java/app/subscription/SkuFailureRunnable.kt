/*
 * Reports failed SKU details to the activity; kind 0 and every other value call the same handler.
 */
package app.subscription

class SkuFailureRunnable(private val owner: SubscribeBillingController, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.activity.handleSkuDetailsFailed()
            else -> owner.activity.handleSkuDetailsFailed()
        }
    }
}
