/*
 * Handles Play Billing callbacks for the subscribe screen. Updated purchases are acknowledged when
 * needed and then verified with the server. On success, PurchaseVerifiedHandler stores the model
 * and reports the purchase, and failures go to the activity's failure handlers. SKU detail results
 * are passed to the activity on its UI thread.
 */
package app.subscription

import app.subscription.BillingUtils.isResultOk
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class PurchaseListener(private val owner: SubscribeBillingController) : PurchasesUpdatedListener,
    SkuDetailsResponseListener {
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val activity = owner.activity
        if (billingResult.isResultOk()) {
            // An OK result with a null purchase list does nothing.
            purchases?.forEach {
                // Purchases that are already acknowledged skip acknowledgement and go straight to
                // verification.
                if (it.isAcknowledged) {
                    verify(it)
                }else{
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
                    // Once acknowledged, the purchase goes on to server verification.
                    owner.billingClient.acknowledgePurchase(params) { result ->
                        if (result.isResultOk()) verify(it) else activity.handlePurchasedFailed(result)
                    }
                }
            }
        } else {
            // User cancellation and every other non-OK code end up here, and the activity gets the
            // raw result.
            activity.handlePurchasedFailed(billingResult)
        }
    }

    private fun verify(purchase: Purchase) {
        // Passes "INITIAL_VERIFY" as the verify type and 2 as the count to PurchaseVerifier, with
        // handlers bound to this controller.
        PurchaseVerifier.verifyPurchase(
            owner.activity.api,
            "INITIAL_VERIFY",
            purchase, PurchaseVerifiedHandler(owner, purchase),
            FailedPurchaseHandler(owner),
            2
        )
    }

    override fun onSkuDetailsResponse(
        result: BillingResult,
        details: MutableList<SkuDetails>?
    ) {
        val activity = owner.activity
        if (result.isResultOk()) {
            // Details are handed over even when null; the activity must cope with that.
            activity.runOnUiThread { activity.handleSkuDetailsResponse(details) }
        } else {
            // Kind 0 marks a failed SKU query, posted to the UI thread like the success path.
            activity.runOnUiThread(SkuFailureRunnable(owner, 0))
        }
    }
}
