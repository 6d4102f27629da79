/*
 * When the owner is destroyed, drops this placement's entry from RewardedAdCache's cache, keyed by
 * the config's adSpace.
 */
package com.evlazo.topon.loader

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdConfig

class ToponRewardedLifecycleObserver(
    private val adConfig: AdConfig,
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        RewardedAdCache.cache.remove(adConfig.adSpace)
    }
}
