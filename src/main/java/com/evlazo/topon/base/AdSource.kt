package com.evlazo.topon.base

import androidx.annotation.Keep
import json.JsonName

@Keep
enum class AdSource(val id: String) {
    @JsonName("mediation") MEDIATION("mediation"),
    @JsonName("topon") TOPON("topon"),
}
