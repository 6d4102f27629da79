/*
 * Turns a native ad load result into rendered UI and event records for one placement. On failure
 * it logs a request error, unless the code is 2005, and may drop the placement from NativeAdCache.
 * On success it reads the wrapper from adRef and checks that the ad is ready. It then builds an
 * ATNativeAdView in the container and either lets an express ad render itself or fills a
 * self-render template through NativeViewBinder, collecting click targets into prepareInfo before
 * prepare is called. NativeAdEventForwarder is attached so later impressions and clicks are
 * recorded. After any successful load, rendered or not, the close button is wired and the cache
 * entry is cleared when removeFromCache is set.
 */
package com.evlazo.topon.loader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ad.NativeAdWrapper
import app.ad.AdConfig
import app.ad.AdEvent
import util.dpToPx
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import com.evlazo.common.ViewVisibilityUtils
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R
import adrender.NativeViewBinder
import ads.AdCallbacks
import kotlin.jvm.internal.Ref

/**
 * removeFromCache controls both whether the placement's NativeAdCache entry is removed and the
 * flag passed with LOADED; a null container means nothing is rendered and no close button is
 * wired.
 */
internal class NativeAdLoadListener(
    val callback: AdCallbacks?,
    private val adConfig: AdConfig,
    private val removeFromCache: Boolean,
    private val adRef: Ref.ObjectRef<NativeAdWrapper?>,
    private val container: ViewGroup?
) : NativeChainListener() {

    override fun onNativeAdLoadFail(error: AdError?) {
        // super runs first on every failure, before any logging or cache cleanup here.
        super.onNativeAdLoadFail(error)
        // With code 2005 nothing is logged and the cache entry is kept; any other code, or a null
        // error, logs REQUEST_ERROR and may clear the entry.
        if (error?.code == "2005") {
            // 错误码 2005 不处理
        } else {
            adConfig.logAdEvent(AdEvent.REQUEST_ERROR, true)
            if (removeFromCache) {
                NativeAdCache.cache.remove(adConfig.adSpace)
            }
        }
    }

    override fun onNativeAdLoaded() {
        super.onNativeAdLoaded()
        // The flag is the inverse of removeFromCache, so a load that clears its cache entry passes
        // false; every other event logged in this class passes true.
        adConfig.logAdEvent(AdEvent.LOADED, !removeFromCache)
        // adRef is read now, not at construction, so the caller may assign the wrapper after
        // building this listener; if it is still null, rendering is skipped but the close button
        // and cache removal below still run.
        val nativeWrapper = adRef.element
        if (nativeWrapper != null) {
            if (container != null) {
                val atNative = nativeWrapper.atNative
                val adStatusInfo = atNative.checkAdStatus()
                // An ad that is not ready is never shown, yet the close-button wiring and cache
                // cleanup after this block still happen.
                if (adStatusInfo.isReady) {
                    val view = ATNativeAdView(container.context)
                    val padding = 16.dpToPx() to 14.dpToPx()
                    // The pair's first value pads left and right, its second pads top and bottom.
                    view.setPadding(padding.first, padding.second, padding.first, padding.second)
                    container.setBackgroundColor(ContextCompat.getColor(container.context, R.color.white_800))

                    view.removeAllViews()
                    if (view.parent == null) {
                        container.addView(
                            view,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }

                    val nativeAd = atNative.nativeAd
                    if (nativeAd != null) {
                        // The forwarder is attached before prepare, so impressions and clicks from
                        // this render reach logging and revenue tracking.
                        nativeAd.setNativeEventListener(NativeAdEventForwarder(nativeWrapper))
                        nativeWrapper.adConfig.logAdEvent(AdEvent.FILL, true)

                        val viewBinder = NativeViewBinder(nativeWrapper.adConfig)
                        val ctx = container.context
                        val prepareInfo = viewBinder.prepareInfo

                        // Express ads draw into the view with no template; other ads use the
                        // binder's existing view or inflate the default vertical layout.
                        if (nativeAd.isNativeExpress) {
                            nativeAd.renderAdContainer(view, null)
                        } else {
                            val selfRenderView = viewBinder.view ?: LayoutInflater.from(ctx).inflate(
                                R.layout.adx_default_native_ad_layout_simple_vertical_image,
                                null
                            )
                            (selfRenderView.parent as? ViewGroup)?.removeView(selfRenderView)
                            viewBinder.view = selfRenderView
                            // Any id missing from the template yields null, and the safe calls
                            // below then skip that part.
                            viewBinder.mainImageContainer = selfRenderView.findViewById(R.id.native_ad_main_image)
                            viewBinder.iconContainer = viewBinder.view?.findViewById(R.id.native_ad_icon)
                            viewBinder.titleView = viewBinder.view?.findViewById(R.id.native_ad_title)
                            viewBinder.descView = viewBinder.view?.findViewById(R.id.native_ad_desc)
                            viewBinder.ctaView = viewBinder.view?.findViewById(R.id.native_ad_cta)
                            ViewVisibilityUtils.setVisibleAll(viewBinder.titleView, viewBinder.descView, viewBinder.ctaView, viewBinder.iconContainer)
                            val nativeMaterial = nativeAd.adMaterial
                            viewBinder.titleView?.setText(nativeMaterial.title)
                            viewBinder.descView?.setText(nativeMaterial.descriptionText)
                            viewBinder.ctaView?.setText(nativeMaterial.callToActionText)

                            // Click targets accumulate in viewBinder.clickViews: title,
                            // description and CTA here, then the icon and main media below.
                            viewBinder.addClickViews(viewBinder.titleView, viewBinder.descView, viewBinder.ctaView)
                            prepareInfo.setTitleView(viewBinder.titleView)
                            prepareInfo.setDescView(viewBinder.descView)
                            prepareInfo.setCtaView(viewBinder.ctaView)

                            // 添加 icon view
                            // Cleared first so a reused template never shows two icons.
                            viewBinder.iconContainer?.removeAllViews()
                            // The SDK's own icon view is preferred; without one, an
                            // ATNativeImageView loads iconImageUrl, and either becomes a click
                            // target and prepareInfo's icon.
                            val logoView = nativeMaterial.adIconView
                            logoView?.let {
                                viewBinder.iconContainer?.addView(it)
                                viewBinder.addClickViews(it)
                                prepareInfo.setIconView(it)
                            } ?: run {
                                val iconImageView = ATNativeImageView(selfRenderView.context)
                                iconImageView.setImage(nativeMaterial.iconImageUrl)
                                viewBinder.iconContainer?.addView(iconImageView)
                                viewBinder.addClickViews(iconImageView)
                                prepareInfo.setIconView(iconImageView)
                            }

                            // 设置大图
                            viewBinder.mainImageContainer?.let { mainImageContainer ->
                                mainImageContainer.removeAllViews()
                                // 有 media view 时使用它，否则使用大图
                                val videoView = nativeMaterial.getAdMediaView(mainImageContainer, mainImageContainer.width)
                                // A media view is detached from any old parent and made to fill
                                // the container; otherwise an image view loads mainImageUrl. The
                                // result becomes both a click target and prepareInfo's main image.
                                if (videoView != null) {
                                    (videoView.parent as? ViewGroup)?.removeView(videoView)
                                    mainImageContainer.addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                                    viewBinder.clickViews.add(videoView)
                                    prepareInfo.setMainImageView(videoView)
                                } else {
                                    // 仅图片
                                    val imageView = ATNativeImageView(selfRenderView.context)
                                    imageView.setImage(nativeMaterial.mainImageUrl)
                                    mainImageContainer.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                                    viewBinder.clickViews.add(imageView)
                                    prepareInfo.setMainImageView(imageView)
                                }
                            }
                            // toList copies the click views now, so prepareInfo gets a fixed list.
                            prepareInfo.setClickViewList(viewBinder.clickViews.toList())
                            nativeAd.renderAdContainer(view, selfRenderView)
                        }
                        // SHOW is logged before prepare is called on the view, and only when
                        // nativeAd was non-null.
                        nativeWrapper.adConfig.logAdEvent(AdEvent.SHOW, true)
                        nativeAd.prepare(view, prepareInfo)
                    }
                }
            }
        }
        // The close button is looked up in the container even when nothing was rendered, and a
        // click only calls onAdDismissed on the callback.
        if (container != null) {
            // 关闭按钮
            val closeBtn = container.findViewById<View>(R.id.native_ad_close)
            closeBtn?.setOnClick {
                callback?.onAdDismissed()
            }
        }
        // Cleanup runs whether or not rendering happened.
        if (removeFromCache) {
            NativeAdCache.cache.remove(adConfig.adSpace)
        }
    }
}
