/*
 * Turns an ad space into a running ad request. It reads per-space settings from remote config JSON
 * once into a shared map, checks whether the space may show, then builds the SDK object for the
 * space's format, attaches a listener and starts the load. Preloading runs the same path with
 * preload set, and the native, rewarded and interstitial formats store its listener in a shared
 * map keyed by ad space. Native, banner and rewarded loads register a lifecycle observer when the
 * context is a lifecycle owner; interstitials do so only for a shown load on an AppCompatActivity.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.ad.NativeAdGroup
import app.ad.NativeAdWrapper
import app.ad.ATRewardVideoAdWrapper
import app.ad.RewardedAdGroup
import app.ad.AdConfig
import app.ad.AdEvent
import app.ad.AdPlacement
import app.adsdk.AdSdkInitializer
import app.remoteconfig.RemoteConfigHolder
import util.dpToPx
import com.anythink.banner.api.ATBannerView
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.nativead.api.ATNative
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.Gson
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.topon.base.AdFormat
import com.evlazo.topon.loader.ToponBannerLifecycleObserver
import com.evlazo.topon.loader.ToponInterstitialBackCallback
import com.evlazo.topon.loader.ToponInterstitialLifecycleObserver
import com.evlazo.topon.loader.NativeAdCache
import com.evlazo.topon.loader.NativeAdLoadListener
import com.evlazo.topon.loader.NativeChainListener
import com.evlazo.topon.loader.ToponNativeLifecycleObserver
import com.evlazo.topon.loader.PendingLoaderRegistry
import com.evlazo.topon.loader.RewardedAdCache
import com.evlazo.topon.loader.RewardedAdLoadListener
import com.evlazo.topon.loader.ToponRewardedLifecycleObserver
import com.evlazo.topon.loader.ToponBannerListener
import com.evlazo.topon.loader.ToponInterstitialListener
import kotlin.jvm.internal.Ref

/**
 * One loader for the whole app, called as AdLoader.loadAd, AdLoader.preload and AdLoader.getConfig.
 */
object AdLoader {
    /**
     * Returns the format's SDK object or group, or null when the context is null, the config
     * blocks showing, a banner has no container, or an interstitial is preloaded or has no
     * AppCompatActivity.
     */
    fun loadAd(
        context: Context?,
        adSpace: AdPlacement,
        callbacks: AdCallbacks? = null,
        preload: Boolean = false,
        parentViewGroup: ViewGroup? = null,
    ): Any? {
        context ?: return null
        val adConfig = getConfig(adSpace)
        adConfig.countInterval(preload)
        // Sent with each REQUEST event logged below; it is false for preloads.
        val show = !preload
        // A preload skips canShow here, so preload() runs that check itself before calling in.
        if (preload || adConfig.canShow()) {
            when (adConfig.adFormat) {
                AdFormat.NATIVE -> {
                    val caches = NativeAdCache.cache
                    val nativeAdViewWrapper = Ref.ObjectRef<NativeAdWrapper?>()
                    val adLoadListener = NativeAdLoadListener(
                        callbacks,
                        adConfig,
                        preload,
                        nativeAdViewWrapper,
                        parentViewGroup
                    )
                    val atNative = ATNative(context, adConfig.adPlacementId, adLoadListener)
                    // If this placement already has a request in flight, the listener cached for
                    // the ad space gets the new listener as next, so the cached one can reach it.
                    val nativeAdStatus = atNative.checkAdStatus()
                    if (nativeAdStatus?.isLoading == true) {
                        (caches[adConfig.adSpace] as NativeChainListener?)?.next = adLoadListener
                    }
                    // Screen width less 32.dpToPx(), handed to the SDK as key_width; e.g. a screen
                    // width of 1080 and a dpToPx result of 96 give 984.
                    val canvasWidth = DisplayLocaleUtils.getScreenWidth() - 32.dpToPx()
                    atNative.setLocalExtra(mapOf("key_width" to canvasWidth))
                    // 构造可用的nativeAd
                    nativeAdViewWrapper.element = NativeAdWrapper(adConfig, atNative, callbacks)
                    // The wrapper goes into the shared ref before the request starts, so the
                    // listener, built earlier with the still-empty ref, can read it from its
                    // callbacks.
                    atNative.makeAdRequest()
                    adConfig.logAdEvent(AdEvent.REQUEST, show)
                    // Stored after the request starts, replacing any listener already cached for
                    // the same ad space.
                    if (preload) {
                        caches[adConfig.adSpace] = adLoadListener
                    }
                    if (context is LifecycleOwner) {
                        context.lifecycle.addObserver(ToponNativeLifecycleObserver(adConfig))
                    }
                    return NativeAdGroup(nativeAdViewWrapper.element)
                }

                AdFormat.BANNER -> {
                    // Banners need an Activity that holds a FrameLayout under this id; otherwise
                    // null is returned before any SDK object is made.
                    val contentContainer =
                        (context as? Activity)?.findViewById<FrameLayout>(2131361869)
                            ?: return null
                    val preloadBannerLoadListener = ToponBannerListener(
                        adConfig,
                        callbacks,
                        contentContainer
                    )
                    val bannerView = ATBannerView(context).apply {
                        setPlacementId(adConfig.adPlacementId)
                        setBannerAdListener(preloadBannerLoadListener)
                    }
                    val height = 64.dpToPx()
                    val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                    // The view is added before any ad arrives, and the lifecycle observer below
                    // gets both the view and its container.
                    contentContainer.addView(bannerView, layoutParams)
                    if (context is LifecycleOwner) {
                        context.lifecycle.addObserver(
                            ToponBannerLifecycleObserver(
                                adConfig,
                                bannerView,
                                contentContainer
                            )
                        )
                    }
                    return bannerView
                }

                AdFormat.REWARD -> {
                    val caches = RewardedAdCache.cache
                    val atRewardVideoAd = ATRewardVideoAd(context, adConfig.adPlacementId)
                    // The same group is handed to the listener and returned, so the caller and the
                    // load events share one wrapped ad.
                    val adGroup = RewardedAdGroup(ATRewardVideoAdWrapper(atRewardVideoAd, adConfig))
                    val adLoadListener = RewardedAdLoadListener(
                        adConfig, preload, callbacks, adGroup
                    )
                    // The listener is attached before initialization and load, so the load's
                    // callbacks reach it.
                    atRewardVideoAd.setAdListener(adLoadListener)
                    AdSdkInitializer.initialize(context)
                    adConfig.logAdEvent(AdEvent.REQUEST, show)
                    atRewardVideoAd.load(context)
                    if (preload) {
                        caches[adConfig.adSpace] = adLoadListener
                    }
                    if (context is LifecycleOwner) {
                        context.lifecycle.addObserver(ToponRewardedLifecycleObserver(adConfig))
                    }
                    return adGroup
                }

                AdFormat.INTERSTITIAL -> {
                    val pendingLoaders = PendingLoaderRegistry.pendingLoaders
                    val atInterstitial = ATInterstitial(context, adConfig.adPlacementId)
                    val loadListener = ToponInterstitialListener(adConfig, preload, context)
                    atInterstitial.setAdListener(loadListener)
                    AdSdkInitializer.initialize(context)
                    adConfig.logAdEvent(AdEvent.REQUEST, show)
                    atInterstitial.load(context)
                    if (preload) {
                        pendingLoaders[adConfig.adSpace] = loadListener
                    }
                    if (preload) {
                        return null // 预加载时不拦截返回事件
                    }
                    // For a shown load, a context that is not an AppCompatActivity returns null
                    // after the load has started, and no back-press callback is added.
                    if (context !is AppCompatActivity) return null
                    if (context is LifecycleOwner) {
                        context.lifecycle.addObserver(
                            ToponInterstitialLifecycleObserver(adConfig)
                        )
                    }
                    context.onBackPressedDispatcher.addCallback(
                        ToponInterstitialBackCallback(
                            adConfig,
                            context,
                            atInterstitial
                        )
                    )
                    return atInterstitial
                }
            }
        }
        return null
    }

    /**
     * The remote config keys read in this order; a space listed under two keys keeps the later
     * key's config, since put replaces the entry.
     */
    private val adTypes = arrayOf(
        "ad_reward",
        "ad_native",
        "ad_banner",
        "ad_interstitials"
    ).asList()
    /**
     * Ad space to its config, public and shared by every caller, filled from remote config only by
     * a getConfig call that finds it empty.
     */
    val adSpaceCache = LinkedHashMap<AdPlacement, AdConfig>()

    fun getConfig(adSpace: AdPlacement): AdConfig {
        // An unknown ad space gets a new default AdConfig on each call, so counters changed on it
        // are not kept.
        return adSpaceCache.apply {
            // Once filled, the map is never re-read, so later remote config changes are not seen;
            // if no key yields entries, each call parses again.
            if (isEmpty()) {
                for (type in adTypes) {
                    val adSettingsString = RemoteConfigHolder.getString(type)
                    var list: List<AdConfig>? = null
                    try {
                        // A string that fails to parse is printed and leaves list null, so that
                        // key adds no entries while the other keys still load.
                        list = Gson().fromJson(
                            adSettingsString,
                            Array<AdConfig>::class.java
                        ).asList()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Each ad space a config lists gets its own entry, built by
                    // AdConfig.withAdSpace from the one JSON config.
                    list?.forEach { config ->
                        config.adSpaces.forEach { adSpace ->
                            put(adSpace, AdConfig.withAdSpace(config, adSpace))
                        }
                    }
                }
            }
        }[adSpace] ?: AdConfig()
    }

    /**
     * Preloads the ad of the given ad space if its config currently allows showing it.
     */
    fun preload(context: Context, adSpace: AdPlacement) {
        val adConfig = getConfig(adSpace)
        // The count is raised only for the canShow check and lowered on both paths, so a count of
        // 2 is checked as 3 and left at 2.
        adConfig.adIntervalCount++
        if (!adConfig.canShow()) {
            adConfig.adIntervalCount--
            return
        }
        adConfig.logAdEvent(AdEvent.PRELOAD, true)
        adConfig.adIntervalCount--
        when (adConfig.adFormat) {
            // Every format gets the same call with no callbacks or parent view; a banner is still
            // added to the activity's container.
            AdFormat.REWARD -> loadAd(
                context,
                adSpace,
                preload = true
            )

            AdFormat.NATIVE -> loadAd(
                context,
                adSpace,
                preload = true,
            )

            AdFormat.BANNER -> loadAd(
                context,
                adSpace,
                preload = true,
            )

            AdFormat.INTERSTITIAL -> loadAd(
                context,
                adSpace,
                preload = true,
            )
        }
    }
}
