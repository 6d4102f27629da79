/*
 * Gives the ad loader's listeners one callback type across the four ad formats, with empty
 * defaults for every SDK callback so each caller overrides only the events it reacts to.
 */
package ads

import app.ad.RewardedAdGroup
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.rewardvideo.api.ATRewardVideoListener

/**
 * Joins the banner, native, rewarded and interstitial listener interfaces, so one object can
 * receive every format's events. It also adds a ready event carrying the rewarded group, and a
 * dismiss event. Every callback does nothing unless overridden, so a caller overrides only the
 * ones it needs.
 */
interface AdCallbacks :
    ATBannerListener,
    ATNativeNetworkListener,
    ATNativeEventListener,
    ATRewardVideoListener,
    ATInterstitialListener {
    /**
     * Not part of any SDK interface, so only app code can call it; the group is nullable, so
     * overrides must handle a null argument.
     */
    fun onAdReady(adGroup: RewardedAdGroup?) {}
    /**
     * Also outside the SDK interfaces and takes no arguments, so an override cannot tell from them
     * which ad or format was dismissed.
     */
    fun onAdDismissed() {}

    /**
     * The native callbacks receive the view and ad info as nullable, so overrides should not
     * assume either is present.
     */
    override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?) {}

    override fun onBannerFailed(error: AdError?) {}

    override fun onBannerLoaded() {}

    override fun onBannerShow(adInfo: ATAdInfo?) {}

    override fun onReward(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdFailed(error: AdError?) {}

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {}

    override fun onAdClicked(view: ATNativeAdView?, adInfo: ATAdInfo?) {}

    override fun onAdVideoStart(view: ATNativeAdView?) {}

    override fun onAdVideoEnd(view: ATNativeAdView?) {}

    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {}

    override fun onBannerClicked(adInfo: ATAdInfo?) {}

    override fun onBannerClose(adInfo: ATAdInfo?) {}

    /**
     * Refresh success and failure arrive through these two methods, separate from onBannerLoaded
     * and onBannerFailed, so overriding only those two misses refreshes.
     */
    override fun onBannerAutoRefreshed(adInfo: ATAdInfo?) {}

    override fun onBannerAutoRefreshFail(error: AdError?) {}

    override fun onNativeAdLoaded() {}

    override fun onNativeAdLoadFail(error: AdError?) {}

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdLoaded() {}

    override fun onInterstitialAdLoadFail(error: AdError?) {}

    override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdShow(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdClose(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoError(error: AdError?) {}
}
