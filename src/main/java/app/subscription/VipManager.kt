// THROWAWAY for issue12 branch: a minimal VipManager (and the one SubscriptionModel field it reads)
// so the ad code compiles and runs on this branch. The billing work's real VipManager.kt and
// SubscriptionModel.kt replace this file at merge.
package app.subscription

import app.remoteconfig.RemoteConfigHolder

object VipManager {

    var currentModel: SubscriptionModel? = null

    /**
     * Unlike getVipStatus, an expiry equal to now still counts as VIP; no model means not VIP.
     */
    val isVip: Boolean
        get() = currentModel?.let {
            it.expireTime >= System.currentTimeMillis()
        } ?: false

    /** VIP days one rewarded ad grants (the reward QuestionBasicFragment asks the server for). */
    val vipDefault: Lazy<Int> = lazy { RemoteConfigHolder.getIntValue("ad_reward_unlimited_time") }
}

/** THROWAWAY for issue12 branch: the expiry only; Gson fills it from "expireTime". */
class SubscriptionModel {
    val expireTime: Long = 0
}
