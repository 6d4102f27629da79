/*
 * Holds one ad space's settings as parsed from JSON and decides whether an ad may show now.
 * canShow checks, in order, VIP status, the bound placement, the switch, days since install, the
 * total search count in preferences, time since lastShowTime and adIntervalCount. countInterval
 * advances that counter, and canShow tests it modulo adSearchInterval + 1. adSpace is transient,
 * so withAdSpace builds a copy bound to one placement. logAdEvent reports only while canShow
 * passes.
 */
package app.ad

import analytics.InstallInfo
import analytics.AnswerAnalytics
import android.text.format.DateUtils
import app.subscription.VipManager
import app.util.putIfNotNull
import com.google.gson.annotations.SerializedName
import com.evlazo.common.NetworkUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.topon.base.AdFormat
import com.evlazo.topon.base.AdSource
import java.util.Date

data class AdConfig(
    /** ad space labels, split with / **/
    @SerializedName("space")
    private val adSpaceNames: String = "",
    @Transient
    val adSpace: AdPlacement = AdPlacement.NONE,
    @SerializedName("switch")
    private val adSwitch: Boolean = false,
    @SerializedName("protectionDay")
    private val adProtectionDay: Int = 0,
    @SerializedName("protectionSearch")
    private val adProtectionSearch: Int = 0,
    /** second **/
    @SerializedName("displayInterval")
    private val adShowInterval: Long = 0,
    @SerializedName("displaySearchInterval")
    private val adSearchInterval:Int = 0,
    /** latest ad interval count **/
    var adIntervalCount: Int = -1,
    @SerializedName("ad_format")
    val adFormat: AdFormat = AdFormat.NATIVE,
    @SerializedName("mediation")
    val adSource: AdSource = AdSource.TOPON,
    @SerializedName("placement_id")
    val adPlacementId: String = ""
) {

    /** last show time **/
    var lastShowTime: Long = 0

    /**
     * Each "/"-separated label maps to the AdPlacement with that label, and labels with no match
     * become NONE.
     */
    val adSpaces: ArrayList<AdPlacement> get() = adSpaceNames.split("/").map { label ->
        AdPlacement.entries.find { it.label == label } ?: AdPlacement.NONE
    }.toCollection(ArrayList())

    /**
     * advance the interval count once the total search count passes the protection threshold,
     * skipped when called from detail
     */
    fun countInterval(fromDetail: Boolean) {
        if (fromDetail) return
        // The count must exceed the threshold: with adProtectionSearch 3, counting starts at a
        // stored total of 4, the same point at which canShow lifts its search protection.
        if (totalSearchCount > adProtectionSearch) {
            adIntervalCount++
        }
    }

    /**
     * do not show ad while vip
     * do not show ad when no ad space config
     */
    internal fun canShow(): Boolean {
        if (VipManager.isVip) return false
        if (adSpace === AdPlacement.NONE) return false
        if (!adSwitch) return false
        if (adProtectionDay != 0) {
            // Whole days since install, rounded down, with a negative difference clamped to zero:
            // 36 hours gives 1 day, which is still blocked when adProtectionDay is 2.
            if (((Date().time - InstallInfo.installTime.value).coerceAtLeast(0L) / DateUtils.DAY_IN_MILLIS).toInt() < adProtectionDay)
                return false
        }
        if (adProtectionSearch != 0) {
            if (totalSearchCount < adProtectionSearch + 1) return false
        }
        // adShowInterval is in seconds: with 30, a show 20 seconds ago blocks this one.
        if (System.currentTimeMillis() - lastShowTime < adShowInterval * 1000) return false
        // With adSearchInterval 2, shows pass at counts 0, 3, 6 and so on; the initial -1 gives -1
        // % 3 = -1, so it blocks until the first increment.
        if (adIntervalCount % (adSearchInterval + 1) != 0) {
            return false
        }
        return true
    }

    /**
     * total search count stored in preferences
     */
    internal val totalSearchCount get(): Int = PrefsUtils.getPrefs("total_search_count")?.getInt("total_search_count", 0) ?: 0

    /** log ad data event **/
    fun logAdEvent(adEvent: AdEvent, logData: Boolean) {
        if (logData) {
            // Logging reruns every canShow gate at call time, so a recent lastShowTime or an
            // off-cycle counter drops the event.
            if (canShow()) {
                val params = HashMap<String, String?>()
                params["log_source"] = "app_ad_data"
                params["network"] = NetworkUtils.getNetworkTypeName()
                params["ad_space"] = adSpace.label
                params.putIfNotNull("dsp", adSource.id)
                params.putIfNotNull("pub", adPlacementId)
                // logEvent adds the common user and install params.
                AnswerAnalytics.logEvent(adEvent.label, params = params)
            }
        }
    }

    companion object {
        /**
         * lastShowTime is not a constructor parameter, so the copy starts it at 0, while
         * adIntervalCount carries over.
         */
        fun withAdSpace(config: AdConfig, adSpace: AdPlacement): AdConfig {
            return AdConfig(
                config.adSpaceNames, adSpace, config.adSwitch, config.adProtectionDay, config.adProtectionSearch,
                config.adShowInterval, config.adSearchInterval, config.adIntervalCount, config.adFormat,
                config.adSource, config.adPlacementId
            )
        }
    }
}
