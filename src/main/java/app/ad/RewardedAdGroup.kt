/*
 * Holds an optional reward video ad and shows it only when that ad is ready.
 */
package app.ad

import androidx.appcompat.app.AppCompatActivity

data class RewardedAdGroup(
    val toponAd: ATRewardVideoAdWrapper? = null,
) {
    /**
     * Nothing happens for a null activity, a missing wrapper or an ad that is not ready. Otherwise
     * it logs FILL then SHOW and sets lastShowTime before show is called.
     */
    fun showAd(activity: AppCompatActivity?) {
        if (activity == null) {
            return
        }
        toponAd?.let { wrapper ->
            val ad = wrapper.adReward
            if (ad.isAdReady) {
                val config = wrapper.adConfig
                config.logAdEvent(AdEvent.FILL, true)
                config.logAdEvent(AdEvent.SHOW, true)
                config.lastShowTime = System.currentTimeMillis()
                ad.show(activity)
            }
        }
    }
}
