/*
 * Gson response base: success only when status parses as 1800; a missing status stays -1 and
 * fails.
 */
package search

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("status")
    private val status: Int = -1

    @SerializedName("msg")
    private var msg: String? = null
    val isSuccessful get() = status == 1800
}
