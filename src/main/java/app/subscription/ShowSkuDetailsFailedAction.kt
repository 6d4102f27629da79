/*
 * Posts the SKU-details failure, marked as kind 1, to the activity's UI thread.
 */
package app.subscription

class ShowSkuDetailsFailedAction(private val owner: SubscribeBillingController) : () -> Unit {
    override fun invoke() {
        owner.activity.runOnUiThread(SkuFailureRunnable(owner, 1))
    }
}
