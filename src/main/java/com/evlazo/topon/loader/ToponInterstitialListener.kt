/*
 * Interstitial listener for one placement. It logs load, error, show and click events and stamps
 * the show time. It hands off to the registered pending listener when a load fails with code
 * "2005". It finishes its activity when the ad closes. With removeOnLoad set, it drops the
 * placement's registry entry once a load finishes or fails.
 */
package com.evlazo.topon.loader

import android.app.Activity
import android.content.Context
import app.ad.AdConfig
import app.ad.AdEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

class ToponInterstitialListener(
    val adConfig: AdConfig,
    val removeOnLoad: Boolean,
    val context: Context,
) : InterstitialChainListener() {
    override fun onInterstitialAdLoaded() {
        // super runs first, so any chained listener hears the load before this one logs it.
        super.onInterstitialAdLoaded()
        // The second argument is !removeOnLoad, so the flag passed for LOADED depends on this
        // listener's mode.
        adConfig.logAdEvent(AdEvent.LOADED, !removeOnLoad)
        if (removeOnLoad) {
            PendingLoaderRegistry.pendingLoaders.remove(adConfig.adSpace)
        }
    }

    override fun onInterstitialAdLoadFail(error: AdError?) {
        super.onInterstitialAdLoadFail(error)
        if (error?.code == "2005") { // receive the later result through the listener already registered for this placement
            (PendingLoaderRegistry.pendingLoaders[adConfig.adSpace] as InterstitialChainListener?)?.next =
                this
            // Returning here skips the error log and leaves the registry entry in place.
            return
        }
        adConfig.logAdEvent(AdEvent.REQUEST_ERROR, !removeOnLoad)
        if (removeOnLoad) {
            PendingLoaderRegistry.pendingLoaders.remove(adConfig.adSpace)
        }
    }

    override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
        // lastShowTime is stamped on every show, after the show is logged.
        adConfig.logAdEvent(AdEvent.SHOW, true)
        adConfig.logAdEvent(AdEvent.IMPRESSION, true)
        adConfig.lastShowTime = System.currentTimeMillis()
        AdRevenueTracker.trackShow(adConfig, adInfo)
    }

    /**
     * Remembers the showId of the last logged click, so repeated clicks on one show log CLICK
     * once: two clicks with the same showId produce one event. A null showId matches the initial
     * null and is not logged.
     */
    var lastShowId: String? = null
    override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
        if (lastShowId != adInfo?.showId) {
            lastShowId = adInfo?.showId
            adConfig.logAdEvent(AdEvent.CLICK, true)
        }
    }

    /**
     * Closing finishes the screen only when the context is an Activity.
     */
    override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
        (context as? Activity)?.finish()
    }
}
