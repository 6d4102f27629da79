/*
 * Adapts a NativeAdWrapper to the AdCallbacks interface so it can be set as a native ad's event
 * listener. Only impression and click have bodies, and both record events on the wrapper's
 * adConfig. An impression is logged, forwarded to the wrapper's optional callbacks, stamped into
 * lastShowTime and then reported to AdRevenueTracker. Every other override is empty, so those
 * events stop here.
 */
package com.evlazo.topon.loader

import app.ad.NativeAdWrapper
import app.ad.RewardedAdGroup
import app.ad.AdEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import ads.AdCallbacks

internal class NativeAdEventForwarder(private val adHolder: NativeAdWrapper) : AdCallbacks {
    override fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        adHolder.adConfig.logAdEvent(AdEvent.IMPRESSION, true)
        // callbacks, when set, receives the impression before lastShowTime (epoch milliseconds)
        // is stored and revenue is tracked.
        adHolder.callbacks?.onAdImpressed(atNativeAdView, atAdInfo)

        // 记录上次曝光时间
        adHolder.adConfig.lastShowTime = System.currentTimeMillis()

        // 记录广告展示埋点信息
        AdRevenueTracker.trackShow(adHolder.adConfig, atAdInfo)
    }

    override fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        // A click is only logged; unlike an impression, it is not forwarded to the wrapper's
        // callbacks.
        adHolder.adConfig.logAdEvent(AdEvent.CLICK, true)
    }

    /**
     * The remaining overrides have empty bodies, so video, rewarded, interstitial, banner and load
     * events reaching this forwarder are dropped.
     */
    override fun onAdVideoStart(atNativeAdView: ATNativeAdView?) {}
    override fun onAdVideoEnd(atNativeAdView: ATNativeAdView?) {}
    override fun onAdVideoProgress(atNativeAdView: ATNativeAdView?, progress: Int) {}
    override fun onReward(info: ATAdInfo?) {}
    override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdPlayFailed(adError: AdError?, atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {}
    override fun onRewardedVideoAdFailed(adError: AdError?) {}
    override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {}
    override fun onBannerClicked(atAdInfo: ATAdInfo?) {}
    override fun onBannerShow(atAdInfo: ATAdInfo?) {}
    override fun onBannerClose(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoError(adError: AdError?) {}
    override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdLoaded() {}
    override fun onInterstitialAdLoadFail(adError: AdError?) {}
    override fun onRewardedVideoAdLoaded() {}
    override fun onBannerLoaded() {}
    override fun onBannerFailed(adError: AdError?) {}
    override fun onBannerAutoRefreshed(atAdInfo: ATAdInfo?) {}
    override fun onBannerAutoRefreshFail(adError: AdError?) {}
    override fun onNativeAdLoaded() {}
    override fun onNativeAdLoadFail(adError: AdError?) {}
    override fun onAdDismissed() {}
    override fun onAdReady(adGroup: RewardedAdGroup?) {}
}
