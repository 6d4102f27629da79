/*
 * Maps each placement to its pending loader listener, which callers cast back.
 */
package com.evlazo.topon.loader

import app.ad.AdPlacement

object PendingLoaderRegistry {
    val pendingLoaders = LinkedHashMap<AdPlacement, Any>()
}
