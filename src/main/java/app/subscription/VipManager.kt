/*
 * Keeps the VIP state: remote config defaults for free searches and rewards, a locally stored
 * free-search counter, the current subscription model and a restore flow. verifyPurchase builds
 * its own billing client and connects with up to three attempts. It then queries the owned
 * subscriptions and sends each one to PurchaseVerifier. Successful results land in currentModel
 * through ModelUpdateCallback. api must be assigned before any verification runs.
 */
package app.subscription

import app.remoteconfig.RemoteConfigHolder
import app.subscription.BillingUtils.connectWithRetry
import app.subscription.BillingUtils.isResultOk
import com.android.billingclient.api.BillingClient
import com.google.gson.Gson
import com.evlazo.common.ContextProvider
import com.tencent.mmkv.MMKV

object VipManager {

    /**
     * Parsed once, on first use, then resolved for the active country group; a group missing from
     * the JSON gives 0.
     */
    private val freeSearchDefault by lazy {
        RemoteConfigHolder.getString("newuser_protect_search").let {
            Gson().fromJson(
                it,
                CountryGroupIntData::class.java
            ) as CountryGroupIntData
        }.getForGroup()
    }

    /**
     * Parsed and resolved for the group in the same way as freeSearchDefault, also only once.
     */
    val rewardDefault by lazy {
        RemoteConfigHolder.getString("reward_times").let {
            Gson().fromJson(
                it,
                CountryGroupIntData::class.java
            ) as CountryGroupIntData
        }.getForGroup()
    }

    /** Days of VIP a watched reward ad gives, from remote config. */
    val vipDefault: Lazy<Int> = lazy { RemoteConfigHolder.getIntValue("ad_reward_unlimited_time") }

    /**
     * Read from MMKV on every access; until a value is stored there, the remote default is
     * returned.
     */
    val freeSearchTimes: Int
        get() = MMKV.defaultMMKV().getInt("free_search_times", freeSearchDefault)

    var currentModel: SubscriptionModel? = null

    /**
     * True only while a model is set and its expiry is now or later. Unlike getVipStatus, it
     * ignores the purchase type, trial and renew fields.
     */
    val isVip: Boolean
        get() = currentModel?.let {
            it.expireTime >= System.currentTimeMillis()
        } ?: false

    /**
     * Must be set before verifyPurchase reaches verification, or the lateinit access throws.
     */
    lateinit var api: PurchaseApi

    fun verifyPurchase(
        verifyType: String,
        onSuccess: ((SubscriptionModel) -> Unit)?,
        onFail: (() -> Unit)?
    ) {
        // Without an app context it returns at once and calls neither onSuccess nor onFail.
        val context = ContextProvider.appContext ?: return
        val billingClient: BillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener { _, _ -> }
            .build()
        // The count 3 allows the first connection plus two reconnects after the service drops; a
        // failed setup calls onFail at once.
        billingClient.connectWithRetry(
            onConnected = {
                // Each owned subscription is verified with the server; none owned fails.
                val onVerified = ModelUpdateCallback(onSuccess)
                val onFailed = OptionalActionWrapper(onFail)
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                    if (!result.isResultOk() || purchases.isEmpty()) {
                        // Called once, whether the query failed or found no subscriptions.
                        onFailed()
                    } else {
                        // Each purchase gets its own verification call, and all of them share the
                        // same two callbacks.
                        purchases.forEach { PurchaseVerifier.verifyPurchase(api, verifyType, it, onVerified, onFailed, 2) }
                    }
                }
            },
            onDisconnected = {
                onFail?.invoke()
            },
            3
        )
    }
}
