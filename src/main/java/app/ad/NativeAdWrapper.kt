/*
 * Bundles a native ad with its AdConfig and optional AdCallbacks.
 */
package app.ad

import ads.AdCallbacks
import com.anythink.nativead.api.ATNative

class NativeAdWrapper(
    val adConfig: AdConfig,
    val atNative: ATNative,
    val callbacks: AdCallbacks? = null,
)
