/*
 * Shows a limit screen that offers two ways forward: subscribing through VipGuideActivity, or
 * watching a rewarded video for extra free searches. initControls reads the purchase scenario from
 * the intent, wires the close, subscribe and video buttons, and preloads the rewarded placement. A
 * video tap runs loadRewardAd, whose callback object shows the ad when it is ready, credits free
 * searches on reward and, once the ad closes after a reward, shows RewardDialogFragment, whose
 * dismissal finishes with RESULT_OK. A RESULT_OK coming back from VipGuideActivity also finishes
 * with RESULT_OK, while the close button finishes with RESULT_CANCELED.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import com.evlazo.common.setOnClick as click
import com.evlazo.common.ViewVisibilityUtils.setGoneAll
import com.tencent.mmkv.MMKV
import ads.AdCallbacks
import ads.AdLoader
import analytics.AnswerAnalytics
import app.ad.RewardedAdGroup
import app.ad.AdPlacement
import app.subscription.PurchaseScenario
import app.subscription.VipManager
import statusbar.setStatusBarTranslucent
import jawab.soal.matematika.R
import jawab.soal.matematika.fragment.RewardDialogFragment

class VipIntroActivity : BaseActivity() {

    /**
     * Replaced in initControls by the "scenario" extra; this default stays when the extra is
     * missing or is not a PurchaseScenario.
     */
    private var scenario: PurchaseScenario = PurchaseScenario.FIRST_START
    /**
     * Registered under a fixed key when the activity is constructed; results from VipGuideActivity
     * arrive in handleActivityResult.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        activityResultRegistry.register("VipIntroActivity", ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)
    /**
     * Read once at construction, so the tip and button texts keep this count for the life of the
     * screen; a value of zero or below hides the video option in setVideoButton.
     */
    private val rewardTimes: Int = VipManager.rewardDefault.toInt()
    private lateinit var btnVideo: Button

    /**
     * Only RESULT_OK closes this screen and forwards OK to the caller; any other result leaves the
     * user here to watch the video or close.
     */
    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            finishWith(result.resultCode)
        }
    }

    fun finishWith(resultCode: Int) {
        setResult(resultCode)
        finish()
        // Zero enter and exit animations close the screen without a transition.
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /**
     * The empty label and the visible spinner form a loading state that onAdReady and
     * onRewardedVideoAdFailed undo. Each call builds a new callback object, so its rewarded flag
     * starts false for every load.
     */
    private fun loadRewardAd() {
        btnVideo.text = ""
        videoLoading.visibility = View.VISIBLE
        AdLoader.loadAd(this, AdPlacement.QUERY_RESULT_REWARDED, object : AdCallbacks {

            // When adGroup is null, the loading state is cleared but no ad is shown.
            override fun onAdReady(adGroup: RewardedAdGroup?) {
                btnVideo.text = getString(R.string.video_tip_btn, rewardTimes)
                videoLoading.visibility = View.GONE
                adGroup?.showAd(this@VipIntroActivity)
            }

            // Set only by onReward, so closing the video before the reward is granted skips the
            // congratulation dialog.
            var rewarded: Boolean = false
            override fun onReward(entity: ATAdInfo?) {
                rewarded = true
                val times = VipManager.freeSearchTimes
                // A negative stored count is treated as zero before the reward is added: with
                // freeSearchTimes at -1 and rewardDefault 3 the saved value is 3, and with 2 it is
                // 5.
                MMKV.defaultMMKV().putInt("free_search_times", (if(times < 0) 0 else times) + VipManager.rewardDefault.toInt())
            }

            override fun onRewardedVideoAdPlayStart(entity: ATAdInfo?) {
                // Starts loading the QUERY_GET_REWARD placement while the video plays.
                AdLoader.preload(this@VipIntroActivity, AdPlacement.QUERY_GET_REWARD)
            }

            override fun onRewardedVideoAdClosed(entity: ATAdInfo?) {
                if(!rewarded){ return }
                AnswerAnalytics.logEvent(event = "search_limit_congrats_show")
                // The result is set only when the dialog is dismissed, so the caller gets
                // RESULT_OK after the user has seen the reward.
                RewardDialogFragment().setOnDismiss { finishWith(RESULT_OK) }
                    .show(supportFragmentManager)
            }

            // Restores the label and hides the spinner so the button can be tapped again; nothing
            // is credited.
            override fun onRewardedVideoAdFailed(p0: AdError?) {
                btnVideo.text = getString(R.string.video_tip_btn, rewardTimes)
                videoLoading.visibility = View.GONE
            }

            // The remaining callbacks are no-ops; this screen reacts only to the ready signal and
            // to rewarded-video events.
            override fun onInterstitialAdLoaded() {}
            override fun onInterstitialAdLoadFail(p0: AdError?) {}
            override fun onInterstitialAdShow(p0: ATAdInfo?) {}
            override fun onInterstitialAdVideoStart(p0: ATAdInfo?) {}
            override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) {}
            override fun onInterstitialAdVideoError(p0: AdError?) {}
            override fun onInterstitialAdClicked(p0: ATAdInfo?) {}
            override fun onInterstitialAdClose(p0: ATAdInfo?) {}
            override fun onBannerLoaded() {}
            override fun onBannerFailed(p0: AdError?) {}
            override fun onBannerClicked(p0: ATAdInfo?) {}
            override fun onBannerShow(p0: ATAdInfo?) {}
            override fun onBannerClose(p0: ATAdInfo?) {}
            override fun onBannerAutoRefreshed(p0: ATAdInfo?) {}
            override fun onBannerAutoRefreshFail(p0: AdError?) {}
            override fun onNativeAdLoaded() {}
            override fun onNativeAdLoadFail(p0: AdError?) {}
            override fun onRewardedVideoAdPlayFailed(p0: AdError?, p1: ATAdInfo?) {}
            override fun onRewardedVideoAdPlayClicked(p0: ATAdInfo?) {}
            override fun onRewardedVideoAdPlayEnd(p0: ATAdInfo?) {}
            override fun onRewardedVideoAdLoaded() {}
            override fun onAdDismissed() {}
            override fun onAdImpressed(p0: ATNativeAdView?, p1: ATAdInfo?) {}
            override fun onAdClicked(p0: ATNativeAdView?, p1: ATAdInfo?) {}
            override fun onAdVideoStart(p0: ATNativeAdView?) {}
            override fun onAdVideoEnd(p0: ATNativeAdView?) {}
            override fun onAdVideoProgress(p0: ATNativeAdView?, p1: Int) {}
        })
    }

    /** Colors and enlarges the intro text that follows the first line */
    private fun setIntroText() {
        val text = getString(R.string.vip_restrict_intro)
        // The string must contain a line break, or lines[1] throws. For "Limit reached\nGo Pro",
        // start is 14 and end is 20, which covers "Go Pro".
        val lines = text.split("\n")
        // The span covers the second line, after the "\n".
        val start = lines[0].length + 1
        // Only the second line is styled; any later lines keep the default look.
        val end = start + lines[1].length
        tvPro.text = SpannableString(text).apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@VipIntroActivity, R.color.red_e54)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                RelativeSizeSpan(1.4f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun setVideoButton() {
        // Hide video-related views if reward is disabled
        if (rewardTimes <= 0) {
            setGoneAll(videoTip, btnVideo, tvOr, dividerLeft, dividerRight)
        } else {
            // Both strings take the count as a format argument; with rewardTimes 3, the tip and
            // the button both show 3.
            videoTip.text = getString(R.string.vip_restrict_video_limit, rewardTimes)
            btnVideo.text = getString(R.string.video_tip_btn, rewardTimes)
        }
    }

    private lateinit var ivClose: ImageView
    private lateinit var tryFree: Button
    private lateinit var videoTip: TextView
    private lateinit var tvOr: TextView
    private lateinit var dividerLeft: View
    private lateinit var dividerRight: View
    private lateinit var tvPro: TextView
    private lateinit var videoLoading: ProgressBar

    override val layoutId: Int = R.layout.activity_vip_intro

    /**
     * The lateinit views read by initControls and its helpers must be assigned here first, or
     * accessing them throws UninitializedPropertyAccessException.
     */
    override fun findViews() {
        ivClose = findViewById(R.id.iv_close)
        tryFree = findViewById(R.id.btn_try_free)
        videoTip = findViewById(R.id.tv_video_tip)
        btnVideo = findViewById(R.id.btn_video)
        tvOr = findViewById(R.id.tv_or)
        dividerLeft = findViewById(R.id.divider_left)
        dividerRight = findViewById(R.id.divider_right)
        tvPro = findViewById(R.id.tv_pro)
        videoLoading = findViewById(R.id.video_loading)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        AnswerAnalytics.logEvent(event = "search_limit_show")
        window.setStatusBarTranslucent()
        // The as? cast turns a missing extra, or one of another type, into null, which falls back
        // to FIRST_START.
        scenario = (intent.extras?.getSerializable("scenario") as? PurchaseScenario) ?: PurchaseScenario.FIRST_START

        ivClose.click { finishWith(RESULT_CANCELED) }
        setIntroText()
        tryFree.click {
            AnswerAnalytics.logEvent(event = "search_limit_subscribe")
            // When the scenario is not active, the tap only logs the event and nothing opens.
            if (scenario.isActive()) {
                val intent = Intent(this@VipIntroActivity, VipGuideActivity::class.java)
                intent.putExtra("scenario", scenario)
                activityLauncher.launch(intent)
            }
        }
        setVideoButton()
        btnVideo.click {
            AnswerAnalytics.logEvent(event = "search_limit_watchad")
            loadRewardAd()
        }
        // Begins loading the same placement that loadRewardAd requests, before any tap.
        AdLoader.preload(this, AdPlacement.QUERY_RESULT_REWARDED)
    }
}
