/*
 * Receives AppsFlyer conversion callbacks and copies referral and install attribution data into
 * the shared InviterHolder and into preferences. On success, each inviter field is written twice:
 * once to the holder's own property and once to its inviter object. That object is saved as JSON
 * under "inviter_info" only when it has a non-empty inviter id. Both the success and data-fail
 * paths end with storeAppsFlyerId on the application, and the other two callbacks do nothing.
 */
package app.events

import util.storeAppsFlyerId
import analytics.AnswerAnalytics
import app.inviter.InviterHolder
import com.appsflyer.AppsFlyerConversionListener
import com.google.gson.Gson
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.UGotItApplication

class AttributionListener(val app: UGotItApplication) : AppsFlyerConversionListener {
    override fun onConversionDataFail(error: String) { app.storeAppsFlyerId() }
    override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
        // A missing or non-String value gives null and replaces any earlier inviter id, so stale
        // inviter data is overwritten on every success callback.
        InviterHolder.inviterId = conversionData["af_referrer_customer_id"] as? String
        InviterHolder.inviter.inviterId = InviterHolder.inviterId
        AnswerAnalytics.setUserInfo(inviter = InviterHolder.inviterId)
        InviterHolder.inviterCountry = conversionData["inviter_country"] as? String
        InviterHolder.inviter.inviterCountry = InviterHolder.inviterCountry
        // A non-String value, or a String that is not an integer, gives 0.
        InviterHolder.inviterRewardN1 = if (conversionData["invite_ucreward_n1"] is String) (conversionData["invite_ucreward_n1"] as String).toIntOrNull() ?: 0 else 0
        InviterHolder.inviter.inviterRewardN1 = InviterHolder.inviterRewardN1
        InviterHolder.inviterRewardN2 = if (conversionData["invite_ucreward_n2"] is String) (conversionData["invite_ucreward_n2"] as String).toIntOrNull() ?: 0 else 0
        InviterHolder.inviter.inviterRewardN2 = InviterHolder.inviterRewardN2
        InviterHolder.inviterRewardN3 = if (conversionData["invite_ucreward_n3"] is String) (conversionData["invite_ucreward_n3"] as String).toIntOrNull() ?: 0 else 0
        InviterHolder.inviter.inviterRewardN3 = InviterHolder.inviterRewardN3

        if (!InviterHolder.inviter.inviterId.isNullOrEmpty())
            try {
                // Serialization errors are caught and printed so that the attribution preferences
                // below are still written.
                PrefsUtils.putStringPref("inviter_info", Gson().toJson(InviterHolder.inviter))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        PrefsUtils.putStringPref("install_time", conversionData["install_time"] as? String ?: "")
        // The fallbacks differ by key: media_source stores any value type through toString and
        // falls back to "Organic", install_time falls back to an empty string, and campaign, adset
        // and adgroup pass null straight through.
        PrefsUtils.putStringPref("media_source", conversionData["media_source"]?.toString() ?: "Organic")
        PrefsUtils.putStringPref("campaign", conversionData["campaign"] as? String)
        PrefsUtils.putStringPref("adset", conversionData["adset"] as? String)
        PrefsUtils.putStringPref("adgroup", conversionData["adgroup"] as? String)

        app.storeAppsFlyerId()
    }

    override fun onAppOpenAttribution(conversionData: Map<String, String>) { }
    override fun onAttributionFailure(error: String) { }
}
