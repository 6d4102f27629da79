/*
 * Makes the back button show the interstitial when one is allowed and ready. In every other case
 * the activity finishes.
 */
package com.evlazo.topon.loader

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.ad.AdConfig
import app.ad.AdEvent
import com.anythink.interstitial.api.ATInterstitial

class ToponInterstitialBackCallback(
    private val adConfig: AdConfig,
    private val activity: AppCompatActivity,
    private val atInterstitial: ATInterstitial,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // When showing is not allowed, the activity finishes without logging PUBSHOW.
        if (!adConfig.canShow()) {
            activity.finish()
            return
        }
        adConfig.logAdEvent(AdEvent.PUBSHOW, true)
        // PUBSHOW is logged on every allowed back press, but FILL only when an ad is ready to
        // show.
        if (atInterstitial.isAdReady) {
            adConfig.logAdEvent(AdEvent.FILL, true)
            atInterstitial.show(activity)
        } else {
            activity.finish()
        }
    }
}
