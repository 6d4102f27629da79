/*
 * Forms a one-shot chain of rewarded listeners: a load success or failure goes to the linked next
 * listener, and then the link is cleared. Subclasses must call super for forwarding to happen. The
 * play end and play failure callbacks are final no-ops.
 */
package com.evlazo.topon.loader

import androidx.annotation.CallSuper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener

open class RewardChainListener : ATRewardVideoListener {
    /**
     * Receives at most one load result per link, because it is nulled right after forwarding.
     */
    var next: RewardChainListener? = null

    @CallSuper
    override fun onRewardedVideoAdLoaded() {
        next?.onRewardedVideoAdLoaded()
        next = null
    }

    @CallSuper
    override fun onRewardedVideoAdFailed(error: AdError?) {
        next?.onRewardedVideoAdFailed(error)
        next = null
    }

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
    }

    final override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
    }

    final override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
    }

    override fun onReward(adInfo: ATAdInfo?) {
    }
}
