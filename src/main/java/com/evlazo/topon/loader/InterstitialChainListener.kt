/*
 * Forms a one-shot chain of interstitial listeners: a load success or failure is forwarded to the
 * linked next listener, and then the link is cleared. Subclasses must call super so that
 * forwarding still happens. The video callbacks are final no-ops, and the remaining callbacks are
 * open no-ops.
 */
package com.evlazo.topon.loader

import androidx.annotation.CallSuper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener

open class InterstitialChainListener : ATInterstitialListener {
    /**
     * Set by whoever wants to receive this listener's next load result; it receives at most one
     * result per link.
     */
    var next: InterstitialChainListener? = null

    @CallSuper
    override fun onInterstitialAdLoaded() {
        next?.onInterstitialAdLoaded()
        next = null
    }

    final override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
    }

    final override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
    }

    final override fun onInterstitialAdVideoError(error: AdError?) {
    }

    @CallSuper
    override fun onInterstitialAdLoadFail(error: AdError?) {
        next?.onInterstitialAdLoadFail(error)
        next = null
    }

    override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
    }

    override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
    }
}
