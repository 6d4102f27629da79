/*
 * Pairs a reward video ad with the AdConfig it logs to.
 */
package app.ad

import com.anythink.rewardvideo.api.ATRewardVideoAd

data class ATRewardVideoAdWrapper(
    val adReward: ATRewardVideoAd,
    val adConfig: AdConfig,
)
