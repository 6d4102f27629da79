/*
 * Adapts the app's callback interface for a banner placement. Banner load, failure, click and show
 * events are logged on the config, passed on to the optional delegate, and shows are sent to
 * revenue tracking. A successful load makes the container visible. All non-banner callbacks are
 * empty.
 */
package com.evlazo.topon.loader

import android.widget.FrameLayout
import app.ad.AdConfig
import app.ad.AdEvent
import ads.AdCallbacks
import app.ad.RewardedAdGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import com.evlazo.common.ViewVisibilityUtils

class ToponBannerListener(
    val adConfig: AdConfig,
    val delegate: AdCallbacks?,
    val container: FrameLayout,
) : AdCallbacks {
    override fun onBannerLoaded() {
        adConfig.logAdEvent(AdEvent.LOADED, true)
        adConfig.logAdEvent(AdEvent.FILL, true)
        delegate?.onBannerLoaded()
        // Visibility is set only after the delegate has run, and only on a successful load.
        ViewVisibilityUtils.setVisibleAll(container)
    }

    override fun onBannerFailed(error: AdError?) {
        // A failure with code "2005" returns early, so it is neither logged as an error nor passed
        // to the delegate.
        if (error?.code == "2005") {
            return
        }
        adConfig.logAdEvent(AdEvent.REQUEST_ERROR, true)
        delegate?.onBannerFailed(error)
    }

    override fun onBannerClicked(adInfo: ATAdInfo?) {
        adConfig.logAdEvent(AdEvent.CLICK, true)
    }

    override fun onBannerShow(adInfo: ATAdInfo?) {
        adConfig.logAdEvent(AdEvent.SHOW, true)
        adConfig.logAdEvent(AdEvent.IMPRESSION, true)
        delegate?.onBannerShow(adInfo)
        // Each show feeds AdRevenueTracker, including its first-six-hours eCPM sum.
        AdRevenueTracker.trackShow(adConfig, adInfo)
    }

    /**
     * An auto-refresh logs only IMPRESSION, not SHOW, and the delegate is not told, but revenue is
     * still tracked for each refresh.
     */
    override fun onBannerAutoRefreshed(adInfo: ATAdInfo?) {
        adConfig.logAdEvent(AdEvent.IMPRESSION, true)
        AdRevenueTracker.trackShow(adConfig, adInfo)
    }

    /**
     * Close and auto-refresh failures are ignored; nothing is logged.
     */
    override fun onBannerClose(adInfo: ATAdInfo?) {
    }

    override fun onBannerAutoRefreshFail(error: AdError?) {
    }

    /**
     * The callbacks from here on belong to other formats, so this banner listener leaves them
     * empty.
     */
    override fun onAdReady(adGroup: RewardedAdGroup?) {
    }

    override fun onAdDismissed() {
    }

    override fun onAdClicked(view: ATNativeAdView?, adInfo: ATAdInfo?) {
    }

    override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?) {
    }

    override fun onAdVideoEnd(view: ATNativeAdView?) {
    }

    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
    }

    override fun onAdVideoStart(view: ATNativeAdView?) {
    }

    override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdLoadFail(error: AdError?) {
    }

    override fun onInterstitialAdLoaded() {
    }

    override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoError(error: AdError?) {
    }

    override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
    }

    override fun onNativeAdLoadFail(error: AdError?) {
    }

    override fun onNativeAdLoaded() {
    }

    override fun onReward(adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdFailed(error: AdError?) {
    }

    override fun onRewardedVideoAdLoaded() {
    }

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
    }
}
