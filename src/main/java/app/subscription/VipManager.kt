package app.subscription

import app.remoteconfig.RemoteConfigHolder
import app.subscription.BillingUtils.connectWithRetry
import com.applovin.impl.rw
import com.google.gson.Gson
import com.evlazo.common.ContextProvider
import com.tencent.mmkv.MMKV

object VipManager {

    /**
     * Parsed once on first use; a group missing from the JSON yields 0.
     */
    private val freeSearchDefault by lazy {
        RemoteConfigHolder.getString("newuser_protect_search").let {
            Gson().c(
                CountryGroupIntData::class.java,
                it
            ) as CountryGroupIntData
        }.getForGroup()
    }

    private val rewardDefault by lazy {
        RemoteConfigHolder.getString("reward_times").let {
            Gson().c(
                CountryGroupIntData::class.java,
                it
            ) as CountryGroupIntData
        }.getForGroup()
    }

    val freeSearchTimes: Int
        get() = MMKV.a().getInt("free_search_times", freeSearchDefault)

    var currentModel: SubscriptionModel? = null

    /**
     * Unlike getVipStatus, an expiry equal to now still counts as VIP; no model means not VIP.
     */
    val isVip: Boolean
        get() = currentModel?.let {
            it.expireTime >= System.currentTimeMillis()
        } ?: false

    lateinit var api: PurchaseApi

    fun verifyPurchase(
        verifyType: String,
        onSuccess: ((SubscriptionModel) -> Unit)?,
        onFail: (() -> Unit)?
    ) {
        // Without an app context this returns at once, and neither callback runs.
        val context = ContextProvider.appContext ?: return
        // Each call builds a new client with its own listener.
        val billingClient: p.c_2 = p.c_2.a_2(context, null).apply {
            b()
            c = p6.a_2(18)
        }.a()
        // Three connection attempts in total, two reconnects after service disconnects, then
        // onFail; a failed setup calls onFail at once.
        billingClient.connectWithRetry(
            onConnected = {
                billingClient.b(
                    rw(
                        api,
                        verifyType,
                        ModelUpdateCallback(onSuccess),
                        OptionalActionWrapper(onFail)
                    )
                )
            },
            onDisconnected = {
                onFail?.invoke()
            },
            3
        )
    }
}
