/*
 * Lists ad sources by id, and Gson serializes each constant under that same lowercase string.
 */
package com.evlazo.topon.base

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AdSource(val id: String) {
    @SerializedName("mediation") MEDIATION("mediation"),
    @SerializedName("topon") TOPON("topon"),
}
