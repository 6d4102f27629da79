package com.evlazo.topon.base

import androidx.annotation.Keep
import json.JsonName

/**
 * type is interpolated into revenue event names, e.g. Acquisition_banner_show.
 */
@Keep
enum class AdFormat(val type: String) {
    @JsonName("native") NATIVE("native"),
    @JsonName("reward") REWARD("reward"),
    @JsonName("interstitial") INTERSTITIAL("interstitial"),
    @JsonName("banner") BANNER("banner"),
}
