package app.subscription

import android.text.TextUtils
import app.subscription.BillingUtils.isResultOk
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zzb

/**
 * One listener handles both purchase updates and SKU detail responses for its controller.
 */
class PurchaseListener(private val owner: SubscribeBillingController) : p.i,
    p.h_2 {
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val activity = owner.activity
        if (billingResult.isResultOk()) {
            purchases?.forEach {
                // A purchase flagged acknowledged, or lacking the flag, goes straight to server
                // verification; any other purchase is acknowledged first.
                if (it.c.optBoolean("acknowledged", true)) {
                    PurchaseVerifier.verifyPurchase(
                        activity.api,
                        "INITIAL_VERIFY",
                        it, PurchaseVerifiedHandler(owner, it),
                        FailedPurchaseHandler(owner),
                        2
                    )
                }else{
                    p.a_2.a_3(null)
                    // A purchase without a token throws here, which also skips the purchases after
                    // it in the list.
                    val purchaseToken: String = it.a() ?: throw IllegalArgumentException("Purchase token must be set")
                    val params = p.a_2(null)
                    params.a = purchaseToken
                    val reporter =
                        a8.f(
                            16,
                            owner,
                            it
                        )
                    // Each check below reports its result to both bc.k and the reporter, then
                    // stops; only the last branch sends a request.
                    val bc = owner.billingClient
                    if (!bc.a()) {
                        val result =
                            com.android.billingclient.api.e.l
                        bc.k(
                            p.d0_2.a(
                                2,
                                3,
                                result
                            )
                        )
                        reporter.e(result)
                    } else if (TextUtils.isEmpty(params.a)) {
                        zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                        val result =
                            com.android.billingclient.api.e.i
                        bc.k(
                            p.d0_2.a(
                                26,
                                3,
                                result
                            )
                        )
                        reporter.e(result)
                    } else if (!bc.l) {
                        val result =
                            com.android.billingclient.api.e.b
                        bc.k(
                            p.d0_2.a(
                                27,
                                3,
                                result
                            )
                        )
                        reporter.e(result)
                    } else {
                        // The request gets a 30000 ms (30 s) limit, and p.v0_2 receives the same
                        // reporter.
                        val task = bc.j(
                            p.u0_2(
                                bc,
                                params,
                                reporter
                            ), 30000L, p.v0_2(
                                bc,
                                reporter
                            ), bc.f()
                        )
                        // A null task is reported as a failure, using the result from bc.h().
                        if (task == null) {
                            val result =
                                bc.h()
                            bc.k(
                                p.d0_2.a(
                                    25,
                                    3,
                                    result
                                )
                            )
                            reporter.e(result)
                        }
                    }
                }
            }
        } else {
            // Any update that is not OK goes to the activity's failure handler along with its
            // result.
            activity.handlePurchasedFailed(billingResult)
        }
    }

    override fun onSkuDetailsResponse(
        result: BillingResult,
        details: MutableList<SkuDetails>?
    ) {
        val activity = owner.activity
        if (result.isResultOk()) {
            // Both outcomes are posted with runOnUiThread, so the activity handlers run on the UI
            // thread.
            activity.runOnUiThread(com.applovin.mediation.adapters.a_2(20, owner, details as ArrayList<*>?))
        } else {
            activity.runOnUiThread(SkuFailureRunnable(owner, 0))
        }
    }
}
