/*
 * Enumerates ad formats, each carrying a lowercase type string that Gson also uses as its
 * serialized name; @Keep keeps the constants from being renamed.
 */
package com.evlazo.topon.base

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AdFormat(val type: String) {
    @SerializedName("native") NATIVE("native"),
    @SerializedName("reward") REWARD("reward"),
    @SerializedName("interstitial") INTERSTITIAL("interstitial"),
    @SerializedName("banner") BANNER("banner"),
}
