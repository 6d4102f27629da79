/*
 * Receives rewarded-video load and playback events for one placement, logs them to adConfig and
 * passes most on to the optional callback. A successful load signals onAdReady with adGroup. A
 * failed load with code 2005 links this listener behind the cached one. Other outcomes clear the
 * RewardedAdCache entry when removeFromCache is set.
 */
package com.evlazo.topon.loader

import app.ad.RewardedAdGroup
import app.ad.AdConfig
import app.ad.AdEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import ads.AdCallbacks

internal class RewardedAdLoadListener(
    private val adConfig: AdConfig,
    private val removeFromCache: Boolean,
    private val callback: AdCallbacks?,
    private val adGroup: RewardedAdGroup,
) : RewardChainListener() {
    /**
     * Holds the showId of the last show whose click was logged.
     */
    var showId: String? = null

    override fun onRewardedVideoAdLoaded() {
        super.onRewardedVideoAdLoaded()
        adConfig.logAdEvent(AdEvent.LOADED, !removeFromCache)
        // 加载成功之后，触发准备完成回调
        callback?.onAdReady(adGroup)
        if (removeFromCache) {
            RewardedAdCache.cache.remove(adConfig.adSpace)
        }
    }

    override fun onRewardedVideoAdFailed(adError: AdError?) {
        super.onRewardedVideoAdFailed(adError)
        // On 2005 nothing is logged or forwarded; this listener becomes next of the cached chain
        // entry, if there is one.
        if (adError?.code == "2005") {
            (RewardedAdCache.cache[adConfig.adSpace] as RewardChainListener?)?.next = this
        } else {
            adConfig.logAdEvent(AdEvent.REQUEST_ERROR, !removeFromCache)
            callback?.onRewardedVideoAdFailed(adError)
            if (removeFromCache) {
                RewardedAdCache.cache.remove(adConfig.adSpace)
            }
        }
    }

    override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?) {
        adConfig.logAdEvent(AdEvent.IMPRESSION, true)
        callback?.onRewardedVideoAdPlayStart(atAdInfo)
        // 埋点记录
        AdRevenueTracker.trackShow(adConfig, atAdInfo)
    }

    override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?) {
        // Clicks are logged once per show: two clicks with showId a log one CLICK, and a later
        // click with showId b logs another.
        if (showId != atAdInfo?.showId) {
            showId = atAdInfo?.showId
            adConfig.logAdEvent(AdEvent.CLICK, true)
        }
    }

    override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo?) {
        callback?.onRewardedVideoAdClosed(atAdInfo)
    }

    override fun onReward(atAdInfo: ATAdInfo?) {
        adConfig.logAdEvent(AdEvent.REWARDED, true)
        callback?.onReward(atAdInfo)
    }
}
