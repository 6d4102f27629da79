/*
 * Forwards a native load result once to the linked next listener and then unlinks it; subclasses
 * must call super to keep this forwarding.
 */
package com.evlazo.topon.loader

import androidx.annotation.CallSuper
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeNetworkListener

open class NativeChainListener : ATNativeNetworkListener {
    var next: NativeChainListener? = null

    @CallSuper
    override fun onNativeAdLoaded() {
        next?.onNativeAdLoaded()
        next = null
    }

    @CallSuper
    override fun onNativeAdLoadFail(error: AdError?) {
        next?.onNativeAdLoadFail(error)
        next = null
    }
}
