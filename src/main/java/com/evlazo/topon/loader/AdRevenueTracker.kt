package com.evlazo.topon.loader

import analytics.AppsFlyerTracker
import analytics.InstallInfo
import app.ad.AdConfig
import app.remoteconfig.RemoteConfigHolder
import com.anythink.core.api.ATAdInfo
import com.evlazo.common.PrefsUtils
import java.util.Date

object AdRevenueTracker {
    val payoffThreshold = RemoteConfigHolder.getString("android_payoff_value").toDouble()

    fun trackShow(adConfig: AdConfig, adInfo: ATAdInfo?) {
        AppsFlyerTracker.trackEvent(
            "Acquisition_${adConfig.adFormat.type}_show",
            adConfig.adSpace.name,
            adInfo?.ecpm?.toString(),
            when (adInfo?.networkFirmId) {
                1 -> "Facebook"
                2 -> "Admob"
                3 -> "Inmobi"
                5 -> "Applovin"
                6 -> "Mintegral"
                11 -> "Ironsource"
                12 -> "UnityAds"
                13 -> "Vungle"
                50 -> "Pangle"
                else -> adInfo?.networkFirmId.toString()
            }
        )
        // Elapsed time since install is clamped at 0, so a clock set before the install time still
        // counts as inside the window; 6 * 3600 * 1000 = 21,600,000 ms, which is six hours.
        if ((Date().time - InstallInfo.installTime.value).coerceAtLeast(0L) < 6 * 3600 * 1000) {
            AppsFlyerTracker.trackEvent(
                "Acquisition_AdValue_first6h",
                adConfig.adSpace.name,
                adInfo?.ecpm?.toString(),
                null
            )
            // A missing pref starts the sum at 0.0, and the new sum is saved before the threshold
            // check.
            val paidBefore = (PrefsUtils.getStringPref("paroff_first6th", "0")?.toDouble()) ?: 0.0
            val paidAfter = paidBefore + (adInfo?.ecpm ?: 0.0)
            PrefsUtils.putStringPref("paroff_first6th", paidAfter.toString())
            // The payoff event fires only on the show that crosses the threshold: with threshold
            // 1.0, before 0.8 and eCPM 0.3 the sum becomes 1.1 and fires, but the next show starts
            // at 1.1 and does not fire.
            if (paidBefore < payoffThreshold && paidAfter >= payoffThreshold) {
                AppsFlyerTracker.trackEvent(
                    "Acquisition_payoff_first6h",
                    "ads",
                    null,
                    null
                )
            }
        }
    }
}
