/*
 * Loads the saved inviter JSON from preferences on first access to the object. It copies each
 * field into its own properties and into the shared inviter instance, and passes the inviter id to
 * analytics user info. With no stored string, every field keeps its null or zero default and
 * analytics is not called.
 */
package app.inviter

import analytics.AnswerAnalytics
import com.google.gson.Gson
import com.evlazo.common.PrefsUtils

object InviterHolder {
    val inviter = Inviter()
    var inviterId: String? = null
    var inviterCountry: String? = null
    var inviterRewardN1 = 0
    var inviterRewardN2 = 0
    var inviterRewardN3 = 0

    init {
        val inviterString = PrefsUtils.getStringPref("inviter_info", null)
        // A null or empty preference skips parsing.
        if (inviterString?.isNotEmpty() == true) {
            val inviter = Gson().fromJson(inviterString, Inviter::class.java)
            inviterId = inviter.inviterId
            // The local inviter shadows the object's property, hence the qualified name.
            InviterHolder.inviter.inviterId = inviterId
            AnswerAnalytics.setUserInfo(inviter = inviterId)
            inviterCountry = inviter.inviterCountry
            InviterHolder.inviter.inviterCountry = inviterCountry
            inviterRewardN1 = inviter.inviterRewardN1
            InviterHolder.inviter.inviterRewardN1 = inviterRewardN1
            inviterRewardN2 = inviter.inviterRewardN2
            InviterHolder.inviter.inviterRewardN2 = inviterRewardN2
            inviterRewardN3 = inviter.inviterRewardN3
            InviterHolder.inviter.inviterRewardN3 = inviterRewardN3
        }
    }
}
