/*
 * Base screen for buying a subscription. onCreate takes the scenario from the intent, builds a
 * SubscribeBillingController and connects its billing client with connectWithRetry, passing
 * QuerySubscriptionsAction, ShowSkuDetailsFailedAction and a retry count of 3. The open UI-thread
 * handlers log analytics and show toasts. The SKU list stored by handleSkuDetailsResponse is
 * reused when a purchase success is logged, and that success closes the screen with RESULT_OK.
 */
package com.evlazo.subscription

import analytics.AnswerAnalytics
import android.app.Activity
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import app.subscription.BillingUtils.connectWithRetry
import app.subscription.PurchaseApi
import app.subscription.PurchaseScenario
import app.subscription.QuerySubscriptionsAction
import app.subscription.ShowSkuDetailsFailedAction
import app.subscription.SubscribeBillingController
import app.subscription.VipManager
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.evlazo.common.ToastUtils
import jawab.soal.matematika.R

abstract class SubscribeActivity : AppCompatActivity() {
    abstract val api: PurchaseApi

    private lateinit var client: SubscribeBillingController
    private var details: List<SkuDetails>? = null
    /**
     * The scenario is read in onCreate before the controller is built. Its code and source label
     * also feed every analytics value below.
     */
    open var scenario = PurchaseScenario.FIRST_START

    @UiThread
    open fun handleSkuDetailsResponse(skuDetails: List<SkuDetails>?) {
        // The scenario code needs at least three underscore-separated parts or sp[2] throws. For a
        // code x_y_z with SKUs a and b, the value is "a&b#z#" followed by the source label.
        val sp = scenario.code.split("_")
        AnswerAnalytics.logEvent(
            key = "subs_buyPage_visit",
            value = "${skuDetails?.joinToString(separator = "&", transform =
              { it.sku })}#${sp[2]}#${scenario.source.label()}"
        )
        // Stored so that handlePurchasesSuccess logs the same SKU list. A null list is rendered as
        // the text "null" in both values.
        details = skuDetails
    }

    @UiThread
    open fun handleSkuDetailsFailed() {
        AnswerAnalytics.logEvent(
            key = "subs_buyPage_visit",
            value = "sku_failed"
        )
        ToastUtils.showLongToast(R.string.subscription_error_title)
    }

    @UiThread
    open fun handlePurchasedFailed(result: BillingResult? = null) {
        ToastUtils.showLongToast(R.string.subscription_error_title)
    }

    @UiThread
    open fun handlePurchasesSuccess(purchase: Purchase) {
        val sp = scenario.code.split("_")
        AnswerAnalytics.logEvent(
            key = "subs_buyPage_success",
            value = "${details?.joinToString(separator = "&",
                transform = { it.sku })}" +
                "#${sp[2]}#${scenario.source.label()}"
        )
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one that is not a PurchaseScenario, keeps the current scenario.
        val extraScenario = intent.extras?.getSerializable("scenario") as? PurchaseScenario
        if (extraScenario != null) {
            scenario = extraScenario
        }
        val client = SubscribeBillingController(this, scenario)
        this.client = client
        client.billingClient.connectWithRetry(
            QuerySubscriptionsAction(client),
            ShowSkuDetailsFailedAction(client),
            3
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        val billingClient = client.billingClient
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Launches the purchase flow for one SkuDetails. A null argument returns silently, with no
     * toast and no analytics. Overrides must call super.
     */
    @CallSuper
    open fun purchase(skuDetails: SkuDetails?) {
        val client = this.client
        if (skuDetails == null) return
        val params = BillingFlowParams.newBuilder().setSkuDetailsList(listOf(skuDetails)).build()
        // The result of the flow comes to the controller's PurchaseListener.
        client.billingClient.launchBillingFlow(client.activity, params)
    }

    fun restore() {
        // Set before verifyPurchase so that the verification goes through this screen's api.
        VipManager.api = api
        VipManager.verifyPurchase(
                "RESUME_VERIFY",
                {
                    ToastUtils.showLongToast(R.string.subscription_restore_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                { runOnUiThread { handlePurchasedFailed() } })
    }
}
