package com.evlazo.topon.loader

import app.ad.AdPlacement

/**
 * Rewarded listeners keyed by adSpace. Read on code 2005 and cleared when removeFromCache is set.
 */
internal object RewardedAdCache {
    val cache = mutableMapOf<AdPlacement, Any>()
}
