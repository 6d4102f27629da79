package com.evlazo.subscription

import analytics.AnswerAnalytics
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import app.subscription.BillingUtils
import app.subscription.PurchaseApi
import app.subscription.PurchaseScenario
import app.subscription.QuerySubscriptionsAction
import app.subscription.ShowSkuDetailsFailedAction
import app.subscription.SubscribeBillingController
import app.subscription.VipManager
import billing.BillingErrorFactory
import billing.BuyIntentFallbackTask
import billing.BuyIntentTask
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.e
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb
import com.evlazo.common.ToastUtils
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class SubscribeActivity : AppCompatActivity() {
    abstract val api: PurchaseApi

    private lateinit var client: SubscribeBillingController
    /**
     * This stays null until a SKU list is delivered. It is replaced on each delivery.
     */
    private var details: List<SkuDetails>? = null
    /**
     * Defaults to FIRST_START unless onCreate finds a scenario extra.
     */
    open var scenario = PurchaseScenario.FIRST_START

    @UiThread
    open fun handleSkuDetailsResponse(skuDetails: List<SkuDetails>?) {
        // scenario.code needs at least three underscore-separated parts, or sp[2] throws
        // IndexOutOfBoundsException. For example, "x_y_z" yields sp[2] = "z".
        val sp = scenario.code.split("_")
        // The value is the SKU ids joined by "&", then "#" and sp[2], then "#" and the source
        // label. For SKUs "a" and "b" that gives "a&b#z#<label>". A null list is written as the
        // text "null".
        AnswerAnalytics.logEvent(
            key = "subs_buyPage_visit",
            value = "${skuDetails?.joinToString(separator = "&", transform =
              { it.sku })}#${sp[2]}#${scenario.source.label()}"
        )
        // Kept so handlePurchasesSuccess can log the same SKU list that was shown.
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
        // The result must be set before finish() so the calling activity receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is optional. A missing extra, or one of another type (as? gives null), keeps
        // the current scenario.
        val extraScenario = intent.extras?.getSerializable("scenario") as? PurchaseScenario
        if (extraScenario != null) {
            scenario = extraScenario
        }
        // The controller is created only after the scenario is resolved, so it sees the final
        // value.
        val client = SubscribeBillingController(this, scenario)
        this.client = client
        // The client must be assigned before this call, because onDestroy reads it.
        BillingUtils.connectWithRetry(
            QuerySubscriptionsAction(client),
            ShowSkuDetailsFailedAction(client),
            3,
            client.billingClient
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        val billingClient = client.billingClient
        // Only a connection that reports ready is ended here.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Launches the purchase flow for one SkuDetails. A null argument returns silently, with no
     * toast and no analytics. Each failed precondition below returns early and never starts the
     * buy intent. Overrides must call super.
     */
    @CallSuper
    open fun purchase(skuDetails: SkuDetails?) {
        val client = this.client
        if (skuDetails == null) return
        val params = BillingFlowParams.Builder(null).apply {
            a = ArrayList<SkuDetails>().apply {
                add(skuDetails)
            }
        }
        // Validate the SKU list and assemble the flow params
        val hasSkuDetails = !params.a.isEmpty()
        if (!hasSkuDetails) {
            throw IllegalArgumentException("Details of the products must be provided.")
        }
        if (!hasSkuDetails) {
            throw NullPointerException()
        }
        if (params.a.contains(null)) {
            throw IllegalArgumentException("SKU cannot be null.")
        }
        // params.a is built above with exactly one item, so from this path the multi-SKU checks
        // never trigger.
        if (params.a.size > 1) {
            val firstSku = params.a[0] as SkuDetails
            val firstType = firstSku.type
            for (i in 0 until params.a.size) {
                val otherSku = params.a[i] as SkuDetails
                // A "play_pass_subs" SKU is exempt from the same-type rule. The package-name rule
                // below has the same exemption.
                if (firstType != "play_pass_subs" && otherSku.type != "play_pass_subs" && firstType != otherSku.type) {
                    throw IllegalArgumentException("SKUs should have the same type.")
                }
            }
            val firstPackageName = firstSku.b.optString("packageName")
            for (i in 0 until params.a.size) {
                val otherSku = params.a[i] as SkuDetails
                if (firstType != "play_pass_subs" && otherSku.type != "play_pass_subs" &&
                    firstPackageName != otherSku.b.optString("packageName")
                ) {
                    throw IllegalArgumentException("All SKUs must have the same package name.")
                }
            }
        }
        val sku = BillingFlowParams(null)
        // True when the first SKU carries a package name. This alone makes hasExtraParams true
        // further down.
        sku.a = hasSkuDetails && !(params.a[0] as SkuDetails).b.optString("packageName").isEmpty()
        sku.b = null
        sku.c = null
        val updateParamsBuilder = params.b
        val hasOldSkuInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
        val hasExternalTransactionId = !TextUtils.isEmpty(null)
        if (hasOldSkuInfo && hasExternalTransactionId) {
            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
        }
        if (!updateParamsBuilder.a && !hasOldSkuInfo && !hasExternalTransactionId) {
            throw IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.")
        }
        val updateParams = BillingFlowParams.SubscriptionUpdateParams(null)
        updateParams.a = null
        updateParams.c = 0
        updateParams.b = null
        sku.d = updateParams
        val selectedSkus = params.a
        // This copies the selected SKUs, so later changes to params.a do not reach the flow
        // params.
        sku.f = if (selectedSkus != null) ArrayList(selectedSkus) else ArrayList()
        sku.g = false
        sku.e = zzai.zzk()

        val billingClient = client.billingClient
        val activity = client.activity

        if (billingClient.d == null || billingClient.d.b == null) {
            val invalidResult = e.s
            billingClient.k(
                BillingErrorFactory.create(
                    12,
                    2,
                    invalidResult
                )
            )
            return
        }
        if (!billingClient.isReady) {
            // Service disconnected
            val disconnectResult = e.l
            billingClient.k(
                BillingErrorFactory.create(
                    2,
                    2,
                    disconnectResult
                )
            )
            billingClient.g(disconnectResult)
            return
        }
        // The first element of this list supplies productId and skuType. Any further elements go
        // out as additionalSkus.
        val skusToShowInVr: ArrayList<SkuDetails> = ArrayList<SkuDetails>()
        skusToShowInVr.addAll(sku.f)
        var productDetailsList: List<BillingFlowParams.ProductDetailsParams> = sku.e
        val skuDetailsParams: SkuDetails? =
            zzan.zza(skusToShowInVr, null) as SkuDetails?
        val productDetailsParamsList: BillingFlowParams.ProductDetailsParams? =
            zzan.zza(productDetailsList, null) as BillingFlowParams.ProductDetailsParams?
        if (skuDetailsParams == null) {
            throw NullPointerException()
        }
        val productId = skuDetailsParams.b.optString("productId")
        val skuType = skuDetailsParams.type
        // Subscriptions need client support. Without it the flow stops here.
        if (skuType == "subs" && !billingClient.i) {
            zzb.zzk(
                "BillingClient",
                "Current client doesn't support subscriptions."
            )
            val subscriptionSupportResult = e.n
            billingClient.k(
                BillingErrorFactory.create(
                    9,
                    2,
                    subscriptionSupportResult
                )
            )
            billingClient.g(
                subscriptionSupportResult
            )
            return
        }
        val d = sku.d
        // Any non-default option needs the extended buy-intent path. The first SKU's package name
        // counts as one through sku.a.
        val hasExtraParams =
             sku.b != null || sku.c != null || d.b != null || d.c != 0 || sku.a || sku.g
        if (hasExtraParams && !billingClient.k) {
            zzb.zzk(
                "BillingClient",
                "Current client doesn't support extra params for buy intent."
            )
            val extraParamsResult = e.h
            billingClient.k(
                BillingErrorFactory.create(
                    18,
                    2,
                    extraParamsResult
                )
            )
            billingClient.g(extraParamsResult)
            return
        }
        if (skusToShowInVr.size > 1 && !billingClient.p_3) {
            zzb.zzk(
                "BillingClient",
                "Current client doesn't support multi-item purchases."
            )
            val multiItemResult = e.o
            billingClient.k(
                BillingErrorFactory.create(
                    19,
                    2,
                    multiItemResult
                )
            )
            billingClient.g(multiItemResult)
            return
        }
        if (!productDetailsList.isEmpty() && !billingClient.q) {
            zzb.zzk(
                "BillingClient",
                "Current client doesn't support purchases with ProductDetails."
            )
            val productDetailsResult = e.q
            billingClient.k(
                BillingErrorFactory.create(
                    20,
                    2,
                    productDetailsResult
                )
            )
            billingClient.g(productDetailsResult)
            return
        }
        // With extra-params support, everything goes in a Bundle. Otherwise the fallback at the
        // end sends only productId and skuType, and every extra is dropped.
        if (billingClient.k) {
            var hasSkuPackageName = true
            val extraParams = Bundle().apply {
                putString(
                    "playBillingLibraryVersion",
                    billingClient.b
                )
                if (sku.d.c != 0) {
                    putInt(
                        "prorationMode",
                        sku.d.c
                    )
                }
                if (!TextUtils.isEmpty(sku.b)) {
                    putString(
                        "accountId",
                        sku.b
                    )
                }
                if (!TextUtils.isEmpty(sku.c)) {
                    putString(
                        "obfuscatedProfileId",
                        sku.c
                    )
                }
                if (sku.g) {
                    putBoolean("isOfferPersonalizedByDeveloper", true)
                }
                if (!TextUtils.isEmpty(null)) {
                    putStringArrayList("skusToReplace",
                        ArrayList(Arrays.asList<String?>(null))
                    )
                }
                if (!TextUtils.isEmpty(sku.d.a)) {
                    putString("oldSkuPurchaseToken", sku.d.a)
                }
                if (!TextUtils.isEmpty(null)) {
                    putString("oldSkuPurchaseId", null)
                }
                if (!TextUtils.isEmpty(sku.d.b)) {
                    putString("originalExternalTransactionId", sku.d.b)
                }
                if (!TextUtils.isEmpty(null)) {
                    putString("paymentsPurchaseParams", null)
                }
                if (billingClient.l && billingClient.t.oneTimeProducts) {
                    putBoolean("enablePendingPurchases", true)
                }
                if (billingClient.r && billingClient.t.subscriptions) {
                    putBoolean(
                        "enablePendingPurchaseForSubscriptions",
                        true
                    )
                }
                if (billingClient.u) {
                    putBoolean(
                        "enableAlternativeBilling",
                        true
                    )
                }
                // Except for skuDetailsTokens, each list gets one entry per SKU, using "" or 0
                // when a value is missing, so the indexes match skusToShowInVr. A list is only
                // written if at least one SKU has a non-empty value.
                if (skusToShowInVr.isNotEmpty()) {
                    val skuTokens = ArrayList<String>()
                    val skuOfferIds = ArrayList<String>()
                    val tempOfferId = ArrayList<String>()
                    val tempOfferType = ArrayList<Int>()
                    val tempDocid = ArrayList<String>()
                    var hasOfferToken = false
                    var hasOfferId = false
                    var offerType1 = false
                    var hasDocid = false

                    for (sku2 in skusToShowInVr) {
                        // Unlike the lists below, empty tokens are skipped here, so
                        // skuDetailsTokens can be shorter than the SKU list.
                        if (!sku2.b.optString("skuDetailsToken").isEmpty()) {
                            skuTokens.add(sku2.b.optString("skuDetailsToken"))
                        }
                        var tmpOfferToken = sku2.b.optString("offerIdToken")
                        // "offerIdToken" takes priority, and "offer_id_token" is read only when it
                        // is empty.
                        if (tmpOfferToken.isEmpty()) {
                            tmpOfferToken = sku2.b.optString("offer_id_token")
                        }
                        val tmpOfferId: String = sku2.b.optString("offer_id")
                        val tmpOfferType: Int = sku2.b.optInt("offer_type")
                        val tmpDocid: String = sku2.b.optString("serializedDocid")
                        skuOfferIds.add(tmpOfferToken)
                        hasOfferToken = hasOfferToken or (!TextUtils.isEmpty(tmpOfferToken))
                        tempOfferId.add(tmpOfferId)
                        hasOfferId = hasOfferId or (!TextUtils.isEmpty(tmpOfferId))
                        tempOfferType.add(tmpOfferType)
                        offerType1 = offerType1 or (tmpOfferType != 0)
                        hasDocid = hasDocid or (!TextUtils.isEmpty(tmpDocid))
                        tempDocid.add(tmpDocid)
                    }
                    if (skuTokens.isNotEmpty()) {
                        putStringArrayList("skuDetailsTokens", skuTokens)
                    }
                    if (hasOfferToken) {
                        putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIds)
                    }
                    if (hasOfferId) {
                        putStringArrayList("SKU_OFFER_ID_LIST", tempOfferId)
                    }
                    if (offerType1) {
                        putIntegerArrayList("SKU_OFFER_TYPE_LIST", tempOfferType)
                    }
                    if (hasDocid) {
                        putStringArrayList("SKU_SERIALIZED_DOCID_LIST", tempDocid)
                    }
                    // The first SKU is sent separately, so only the rest are listed here. With 3
                    // SKUs, additionalSkus gets 2 entries.
                    if (skusToShowInVr.size > 1) {
                        val additionalSkus = ArrayList<String>(skusToShowInVr.size - 1)
                        val additionalSkuTypes = ArrayList<String>(skusToShowInVr.size - 1)
                        for (i in 1 until skusToShowInVr.size) {
                            additionalSkus.add(
                                skusToShowInVr[i].b.optString("productId")
                            )
                            additionalSkuTypes.add(skusToShowInVr[i].type)
                        }
                        putStringArrayList("additionalSkus", additionalSkus)
                        putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                    }
                } else {
                    val additionalSkus = ArrayList<String>(productDetailsList.size - 1)
                    val additionalSkuTypes = ArrayList<String>(productDetailsList.size - 1)
                    val skuTokens: ArrayList<String> = ArrayList()
                    val skuOfferIds: ArrayList<String> = ArrayList()
                    val tempDocid: ArrayList<String> = ArrayList()
                    if (productDetailsList.size > 0) {
                        throw NullPointerException()
                    }
                    putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIds)
                    if (skuTokens.isNotEmpty()) {
                        putStringArrayList("skuDetailsTokens", skuTokens)
                    }
                    if (tempDocid.isNotEmpty()) {
                        putStringArrayList("SKU_SERIALIZED_DOCID_LIST", tempDocid)
                    }
                    if (additionalSkus.isNotEmpty()) {
                        putStringArrayList("additionalSkus", additionalSkus)
                        putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                    }
                }
                // This return sits inside the inline apply block, so it leaves purchase() entirely
                // rather than just the Bundle builder. The buy intent is never requested when
                // offer tokens are present but this capability is off.
                if (containsKey("SKU_OFFER_ID_TOKEN_LIST")) {
                    if (!billingClient.n) {
                        val result: BillingResult = e.p
                        billingClient.k(
                            BillingErrorFactory.create(
                                21,
                                2,
                                result
                            )
                        )
                        billingClient.g(result)
                        return
                    }
                }
                // A missing package name sets hasSkuPackageName to false. That rules out the 15
                // branch of clientVersion below.
                if (!TextUtils.isEmpty(
                        skuDetailsParams.b.optString("packageName")
                    )
                ) {
                    putString(
                        "skuPackageName",
                        skuDetailsParams.b.optString("packageName")
                    )
                } else {
                    if (productDetailsParamsList != null) {
                        throw NullPointerException()
                    }
                    hasSkuPackageName = false
                }
                if (!TextUtils.isEmpty(null)) {
                    putString("accountName", null)
                }
                // The proxy package is copied from the controller activity's launch intent when
                // present.
                val intent: Intent? = activity.intent
                if (intent == null) {
                    zzb.zzk(
                        "BillingClient",
                        "Activity's intent is null."
                    )
                } else {
                    if (!TextUtils.isEmpty(
                            intent.getStringExtra("PROXY_PACKAGE")
                        )
                    ) {
                        val proxyPackageName =
                            intent.getStringExtra("PROXY_PACKAGE")
                        putString(
                            "proxyPackage",
                            proxyPackageName
                        )
                        // A proxy package that is not installed is recorded as "package not found"
                        // instead of aborting the purchase.
                        try {
                            putString(
                                "proxyPackageVersion", billingClient.e_3
                                    .packageManager.getPackageInfo(proxyPackageName!!, 0).versionName
                            )
                        } catch (exception: PackageManager.NameNotFoundException) {
                            putString(
                                "proxyPackageVersion",
                                "package not found"
                            )
                        }
                    }
                }
            }
            // The first matching capability wins. Product details with q gives 17. Otherwise o
            // with a package name gives 15, otherwise l gives 9, and otherwise 6.
            val clientVersion = if (billingClient.q && !productDetailsList.isEmpty()) {
                17
            } else if (billingClient.o && hasSkuPackageName) {
                15
            } else if (billingClient.l) {
                9
            } else {
                6
            }
            val finalCallback: Future<*>?
            val finalClientVersion: Int
            val finalProductId: String = productId
            val finalSkuType: String = skuType
            val finalSkuDetailsParams: BillingFlowParams = sku
            val finalExtraParams: Bundle = extraParams
            val clientVersion2 = clientVersion
            // The task is scheduled with 5000 ms, and the result is then awaited for another 5000
            // ms below.
            finalCallback = billingClient.j(
                BuyIntentTask(
                    billingClient,
                    clientVersion2, finalProductId, finalSkuType, finalSkuDetailsParams, finalExtraParams
                ), 5000L, null, billingClient.c
            )
            // This is used as the error code only when the response bundle is null.
            finalClientVersion = 78
            try {
                // A null Future means the task was not scheduled. The failure is reported and
                // nothing is launched.
                if (finalCallback == null) {
                    val timeoutResult = e.l
                    billingClient.k(
                        BillingErrorFactory.create(
                            25,
                            2,
                            timeoutResult
                        )
                    )
                    billingClient.g(timeoutResult)
                } else {
                    // This blocks the calling thread for up to 5 seconds.
                    val buyIntentBundle = finalCallback[5000L, TimeUnit.MILLISECONDS] as Bundle?
                    val responseCode: Int = zzb.zzb(buyIntentBundle, "BillingClient")
                    val debugMessage: String =
                        zzb.zzg(buyIntentBundle, "BillingClient")
                    // Any nonzero response code aborts the flow. The error code is 23 when a
                    // bundle came back, and finalClientVersion otherwise.
                    if (responseCode != 0) {
                        zzb.zzk(
                            "BillingClient",
                            "Unable to buy item, Error response code: $responseCode"
                        )
                        val errorResult: BillingResult = e.a(responseCode, debugMessage)
                        billingClient.k(
                            BillingErrorFactory.create(
                                if (buyIntentBundle != null) 23 else finalClientVersion,
                                2,
                                errorResult
                            )
                        )
                        billingClient.g(errorResult)
                        return
                    }
                    // The returned PendingIntent is handed to ProxyBillingActivity, which is
                    // started from the controller's activity.
                    val intent = Intent(activity, ProxyBillingActivity::class.java)
                    intent.putExtra(
                        "BUY_INTENT",
                        buyIntentBundle!!.getParcelable<PendingIntent>("BUY_INTENT")
                    )
                    activity.startActivity(intent)
                }
            } catch (ex: TimeoutException) {
                zzb.zzl(
                    "BillingClient",
                    "Time out while launching billing flow. Try to reconnect",
                    ex
                )
                val timeoutResult = e.m
                billingClient.k(
                    BillingErrorFactory.create(
                        4,
                        2,
                        timeoutResult
                    )
                )
                billingClient.g(timeoutResult)
            } catch (ex: CancellationException) {
                zzb.zzl(
                    "BillingClient",
                    "Time out while launching billing flow. Try to reconnect",
                    ex
                )
                val timeoutResult = e.m
                billingClient.k(
                    BillingErrorFactory.create(
                        4,
                        2,
                        timeoutResult
                    )
                )
                billingClient.g(timeoutResult)
            } catch (ex: Exception) {
                zzb.zzl(
                    "BillingClient",
                    "Exception while launching billing flow. Try to reconnect",
                    ex
                )
                val exceptionResult = e.l
                billingClient.k(
                    BillingErrorFactory.create(
                        5,
                        2,
                        exceptionResult
                    )
                )
                billingClient.g(exceptionResult)
            }
            return
        }
        // This path mirrors the one above but sends no extras. Its null-bundle error code is 80
        // instead of 78.
        val finalCallback: Future<*>?
        val finalClientVersion: Int
        finalCallback = billingClient.j(
            BuyIntentFallbackTask(
                billingClient,
                productId,
                skuType
            ), 5000L, null, billingClient.c
        )
        finalClientVersion = 80
        try {
            if (finalCallback == null) {
                val timeoutResult = e.l
                billingClient.k(
                    BillingErrorFactory.create(25, 2, timeoutResult)
                )
                billingClient.g(timeoutResult)
            } else {
                val buyIntentBundle = finalCallback[5000L, TimeUnit.MILLISECONDS] as Bundle?
                val responseCode: Int = zzb.zzb(buyIntentBundle, "BillingClient")
                val debugMessage: String =
                    zzb.zzg(buyIntentBundle, "BillingClient")
                if (responseCode != 0) {
                    zzb.zzk(
                        "BillingClient",
                        "Unable to buy item, Error response code: $responseCode"
                    )
                    val errorResult: BillingResult = e.a(responseCode, debugMessage)
                    billingClient.k(
                        BillingErrorFactory.create(
                            if (buyIntentBundle != null) 23 else finalClientVersion,
                            2,
                            errorResult
                        )
                    )
                    billingClient.g(errorResult)
                    return
                }
                val intent = Intent(activity, ProxyBillingActivity::class.java)
                intent.putExtra(
                    "BUY_INTENT",
                    buyIntentBundle!!.getParcelable<PendingIntent>("BUY_INTENT")
                )
                activity.startActivity(intent)
            }
        } catch (ex: TimeoutException) {
            zzb.zzl(
                "BillingClient",
                "Time out while launching billing flow. Try to reconnect",
                ex
            )
            val timeoutResult = e.m
            billingClient.k(
                BillingErrorFactory.create(4, 2, timeoutResult)
            )
            billingClient.g(timeoutResult)
        } catch (ex: CancellationException) {
            zzb.zzl(
                "BillingClient",
                "Time out while launching billing flow. Try to reconnect",
                ex
            )
            val timeoutResult = e.m
            billingClient.k(
                BillingErrorFactory.create(4, 2, timeoutResult)
            )
            billingClient.g(timeoutResult)
        } catch (ex: Exception) {
            zzb.zzl(
                "BillingClient",
                "Exception while launching billing flow. Try to reconnect",
                ex
            )
            val exceptionResult = e.l
            billingClient.k(
                BillingErrorFactory.create(5, 2, exceptionResult)
            )
            billingClient.g(exceptionResult)
        }
    }

    /**
     * Only the failure callback is posted to the UI thread. The success callback shows a toast and
     * calls finish() on whatever thread invokes it.
     */
    fun restore() {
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
