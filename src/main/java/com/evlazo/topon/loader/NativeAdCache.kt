/*
 * Process-wide mutable map keyed by ad placement; native load listeners remove entries when
 * finished.
 */
package com.evlazo.topon.loader

import app.ad.AdPlacement

internal object NativeAdCache {
    val cache = mutableMapOf<AdPlacement, Any>()
}
