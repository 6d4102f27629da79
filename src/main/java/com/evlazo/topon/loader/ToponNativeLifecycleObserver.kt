/*
 * When the owner is destroyed, removes this placement's entry from NativeAdCache's cache, using
 * the config's adSpace as the key.
 */
package com.evlazo.topon.loader

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdConfig

class ToponNativeLifecycleObserver(
    private val adConfig: AdConfig,
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        NativeAdCache.cache.remove(adConfig.adSpace)
    }
}
