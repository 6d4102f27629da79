/*
 * Turns a purchase failure into a no-argument callback that tells the controller's activity.
 */
package app.subscription

class FailedPurchaseHandler(private val owner: SubscribeBillingController) : () -> Unit {
    override fun invoke() {
        owner.activity.handlePurchasedFailed()
    }
}
