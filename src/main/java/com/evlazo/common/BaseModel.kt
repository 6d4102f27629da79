/*
 * Wraps a JSON reply whose payload lands in data; status and code both start at -1, so a reply
 * that lacks both counts as failure.
 */
package com.evlazo.common

import com.google.gson.annotations.SerializedName

class BaseModel<T> {
    @SerializedName("status")
    private val status = -1

    @SerializedName("code")
    val code = -1

    @SerializedName("msg")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null
        private set

    fun isSuccess(): Boolean {
        return status == 0 || code == 0
    }

}
