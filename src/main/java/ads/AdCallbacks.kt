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
 * dismiss event.
 */
interface AdCallbacks :
    ATBannerListener,
    ATNativeNetworkListener,
    ATNativeEventListener,
    ATRewardVideoListener,
    ATInterstitialListener {
    fun onAdReady(adGroup: RewardedAdGroup)
    fun onAdDismissed()

    override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?)

    override fun onBannerFailed(error: AdError?)

    override fun onBannerLoaded()

    override fun onBannerShow(adInfo: ATAdInfo?)

    override fun onReward(adInfo: ATAdInfo?)

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?)

    override fun onRewardedVideoAdFailed(error: AdError?)

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?)
}
