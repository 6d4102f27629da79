/*
 * Callbacks for the native ad loaded by BaseAdFragment; only impression and dismissal do anything,
 * and every other event is ignored. An impression runs the fragment's onAdImpress. A dismissal,
 * while the remove-ad purchase scenario is active, opens VipGuideActivity through the fragment's
 * launcher, whose OK result makes BaseAdFragment hide the ads.
 */
package jawab.soal.matematika.fragment

import android.content.Intent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import ads.AdCallbacks
import app.ad.RewardedAdGroup
import app.subscription.PurchaseScenario
import jawab.soal.matematika.activity.VipGuideActivity

class NativeAdListener(
    private val onAdImpress: () -> Unit,
    private val fragment: BaseAdFragment
) : AdCallbacks {
    override fun onAdReady(ad: RewardedAdGroup?) {}

    /**
     * Context and launcher are read at dismissal time; if the fragment is detached or its launcher
     * was never registered, nothing opens.
     */
    override fun onAdDismissed() {
        val context = fragment.context
        val activityLauncher = fragment.activityLauncher
        val scenario = PurchaseScenario.REMOVE_AD
        if (scenario.isActive() && context != null && activityLauncher != null) {
            val intent = Intent(context, VipGuideActivity::class.java)
            intent.putExtra("scenario", scenario)
            activityLauncher.launch(intent)
        }
    }

    override fun onAdClicked(nativeAdView: ATNativeAdView?, info: ATAdInfo?) {}

    override fun onAdImpressed(nativeAdView: ATNativeAdView?, info: ATAdInfo?) {
        // Runs the callback given to loadNativeAdInternal, a no-op by default.
        onAdImpress.invoke()
    }

    override fun onAdVideoStart(nativeAdView: ATNativeAdView?) {}

    override fun onAdVideoEnd(nativeAdView: ATNativeAdView?) {}

    override fun onAdVideoProgress(nativeAdView: ATNativeAdView?, progress: Int) {}

    override fun onInterstitialAdLoaded() {}

    override fun onInterstitialAdLoadFail(adError: AdError?) {}

    override fun onBannerLoaded() {}

    override fun onBannerFailed(adError: AdError?) {}

    override fun onBannerClicked(adInfo: ATAdInfo?) {}

    override fun onBannerShow(adInfo: ATAdInfo?) {}

    override fun onBannerClose(adInfo: ATAdInfo?) {}

    override fun onBannerAutoRefreshFail(adError: AdError?) {}

    override fun onBannerAutoRefreshed(adInfo: ATAdInfo?) {}

    override fun onNativeAdLoadFail(adError: AdError?) {}

    override fun onNativeAdLoaded() {}

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdFailed(adError: AdError?) {}

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayFailed(adError: AdError?, adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {}

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {}

    override fun onReward(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdShow(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdClose(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoError(adError: AdError?) {}

    override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {}

    override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {}
}
