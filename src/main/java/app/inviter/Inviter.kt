/*
 * Gson-mapped inviter identity and three reward values, all mutable, with null and zero defaults.
 */
package app.inviter

import com.google.gson.annotations.SerializedName

data class Inviter (
    @SerializedName("inviterId")
    var inviterId: String? = null,
    @SerializedName("inviterCountry")
    var inviterCountry: String? = null,
    @SerializedName("inviterRewardN1")
    var inviterRewardN1: Int = 0,
    @SerializedName("inviterRewardN2")
    var inviterRewardN2: Int = 0,
    @SerializedName("inviterRewardN3")
    var inviterRewardN3: Int = 0
)
