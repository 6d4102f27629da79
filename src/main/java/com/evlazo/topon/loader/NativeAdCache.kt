package com.evlazo.topon.loader

/**
 * Keyed by adSpace. NativeAdLoadListener removes its entry when removeFromCache is set.
 */
internal object NativeAdCache {
    val cache = mutableMapOf<String, Any>()
}
