/*
 * Holds the subscription record from the server, parsed by Gson, and turns it into a VIP status
 * label for analytics.
 */
package app.subscription

import com.google.gson.annotations.SerializedName

class SubscriptionModel {
    @SerializedName("id")
    private var id: Long = 0

    @SerializedName("purchaseType")
    private var purchaseType = 0

    @SerializedName("startTime")
    private var startTime: Long = 0

    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis; the default 0 always
     * counts as expired.
     */
    @SerializedName("expireTime")
    val expireTime: Long = 0

    @SerializedName("autoRenewStatus")
    private var autoRenewStatus: String = "STATUS_OFF"

    @SerializedName("profile")
    private var profile: String = "test"

    @SerializedName("paymentState")
    private var paymentState: Int = -1

    /**
     * The checks run in order, expiry first. A model that expires at 1000 while the clock reads
     * 2000 is EXPIRE_NOT_VIP whatever its other fields hold. An unexpired model with purchaseType
     * 0 is DEBUG_VIP. Otherwise, paymentState 2 picks the TRIAL labels over the VIP ones, and
     * autoRenewStatus "STATUS_ON" picks RENEW over NOT_RENEW.
     */
    fun getVipStatus(): String {
        val isExpired = expireTime < System.currentTimeMillis()
        val isDebug = purchaseType == 0
        val isTrial = paymentState == 2
        val isRenew = autoRenewStatus == "STATUS_ON"
        return if (isExpired) {
            "EXPIRE_NOT_VIP"
        } else if (isDebug) {
            "DEBUG_VIP"
        } else if (isTrial && isRenew) {
            "TRIAL_RENEW"
        } else if (isTrial && !isRenew) {
            "TRIAL_NOT_RENEW"
        } else if (!isTrial && isRenew) {
            "VIP_RENEW"
        } else if (!isTrial && !isRenew) {
            "VIP_NOT_RENEW"
        } else {
            "NOT_VIP"
        }
    }
}
