/*
 * Ties a banner to its screen's lifecycle: creating the screen logs the request events and starts
 * the load. Resuming while showing is disallowed tears the banner down, and destroying the screen
 * destroys the banner.
 */
package com.evlazo.topon.loader

import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ad.AdConfig
import app.ad.AdEvent
import com.anythink.banner.api.ATBannerView

class ToponBannerLifecycleObserver(
    private val adConfig: AdConfig,
    private val bannerView: ATBannerView,
    private val container: FrameLayout,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        adConfig.logAdEvent(AdEvent.VISIT, true)
        adConfig.logAdEvent(AdEvent.PUBSHOW, true)
        adConfig.logAdEvent(AdEvent.REQUEST, true)
        // The events are logged before loading so they precede any load callback.
        bannerView.loadAd()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Once the banner is destroyed and removed here, this observer does not load it again.
        if (!adConfig.canShow()) {
            bannerView.destroy()
            container.removeAllViews()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        bannerView.destroy()
    }
}
