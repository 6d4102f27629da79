/*
 * Logs a visit when the screen is created and, when it is destroyed, unlinks whatever listener was
 * chained onto this placement's pending loader.
 */
package com.evlazo.topon.loader

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdConfig
import app.ad.AdEvent

class ToponInterstitialLifecycleObserver(
    private val adConfig: AdConfig,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        adConfig.logAdEvent(AdEvent.VISIT, true)
    }

    /**
     * Clearing next stops a load result that arrives later from being forwarded to this screen's
     * listener.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        (PendingLoaderRegistry.pendingLoaders[adConfig.adSpace] as InterstitialChainListener?)?.next = null
    }
}
