/*
 * logEvent turns its named arguments into one string map, adds the user fields from setUserInfo
 * with the defaults profile as fallback, a new/old flag from install time and attribution values
 * from prefs, then hands the map to dispatchEvent. Firebase is fed separately with just the event
 * id, a content_type and four user properties. AppsFlyerTracker calls back into addInstallParams,
 * so the map AppsFlyer receives also carries two Android version keys.
 */
package analytics

import android.os.Bundle
import android.util.Log
import app.util.putIfNotNull
import com.google.firebase.analytics.FirebaseAnalytics
import com.evlazo.common.ContextProvider
import com.evlazo.common.PrefsUtils
import com.youdao.logstats.manager.LogStats
import java.util.Date

/**
 * Each event goes to AppsFlyer, LogStats and Firebase with user and install attributes added.
 */
object AnswerAnalytics {

    /**
     * Fallback profile for user fields that setUserInfo has not set; isVip and group are always
     * read from here.
     */
    var defaults: UserProfile = UserProfile(
        inviter = "", identity = "", country = "", grade = "",
        isVip = "", group = ""
    )

    /**
     * Milliseconds in 24 hours (24 × 3,600,000); an install younger than this marks the event as
     * new.
     */
    private const val DAY_MILLIS: Long = 86_400_000

    /**
     * When true, dispatchEvent also writes each event's id and parameters to logcat.
     */
    var debugEnabled: Boolean = false

    /**
     * The event id is eventId, or event, action or key when no eventId is given; the other named
     * values and the entries of params are sent under their names.
     */
    fun logEvent(
        eventId: String? = null,
        type: String? = null,
        source: String? = null,
        value: String? = null,
        position: String? = null,
        text: String? = null,
        event: String? = null, action: String? = null, key: String? = null, label: String? = null,
        detail: String? = null, extra: String? = null, time: String? = null, count: String? = null,
        questionIndex: String? = null, from: String? = null, eventLabel: String? = null,
        pageFrom: String? = null, category: String? = null, orientation: String? = null,
        params: Map<String, String?>? = null
    ) {
        // With eventId, event, action and key all null, the call returns before any tracker is
        // touched.
        val id = eventId ?: event ?: action ?: key ?: return
        // Entries from params are added after the named extras, so a params key such as label
        // replaces the value of the label argument.
        val extras = mapOf("label" to label, "detail" to detail, "extra" to extra, "time" to time,
            "count" to count, "questionIndex" to questionIndex, "from" to from, "eventLabel" to eventLabel,
            "pageFrom" to pageFrom, "category" to category, "orientation" to orientation) + params.orEmpty()
        // This local shadows the params argument; from here on params means the outgoing map.
        val params: HashMap<String, String?> = HashMap()
        extras.forEach { (name, v) -> params.putIfNotNull(name, v) }
        params.putIfNotNull("type", type)
        params.putIfNotNull("source", source)
        params.putIfNotNull("value", value)
        params.putIfNotNull("position", position)
        params.putIfNotNull("text", text)

        // Values from setUserInfo win over the defaults profile; the private fields stay null
        // until setUserInfo gives them a value.
        params.putIfNotNull("inviter", inviter ?: defaults.inviter)
        params.putIfNotNull("country", country ?: defaults.country)
        params.putIfNotNull("identity", identity ?: defaults.identity)
        params.putIfNotNull("grade", grade ?: defaults.grade)

        val now = Date().time
        // Clamped at zero. For example, an install 3,600,000 ms ago gives a diff of 3,600,000,
        // which is under DAY_MILLIS, so isnew is new.
        val diff = maxOf(now - InstallInfo.installTime.value, 0)
        val isNewUser = diff < DAY_MILLIS

        params.putIfNotNull("isnew", if (isNewUser) "new" else "old")
        params.putIfNotNull("isvip", defaults.isVip)
        params.putIfNotNull("group", defaults.group)

        // The same attribution keys are read again in addInstallParams, which AppsFlyer's copy of
        // the map also goes through.
        params.putIfNotNull("media_source", PrefsUtils.getStringPref("media_source", null))
        params.putIfNotNull("campaign", PrefsUtils.getStringPref("campaign", null))
        params.putIfNotNull("install_time", PrefsUtils.getStringPref("install_time", null))
        params.putIfNotNull("adset", PrefsUtils.getStringPref("adset", null))
        params.putIfNotNull("adgroup", PrefsUtils.getStringPref("adgroup", null))
        params.putIfNotNull("appsflyer_id", PrefsUtils.getStringPref("appsflyer_id", null))

        // Runs before the context check, so LogStats still gets the event without an app context.
        dispatchEvent(params, id)

        // Without an application context the Firebase part is skipped; AppsFlyerTracker also
        // returns early then, but LogStats has already received the event.
        val context = ContextProvider.appContext ?: return
        val bundle = Bundle()
        // Firebase receives only content_type; none of the collected params go into its bundle.
        if (type != null) bundle.putString("content_type", type)

        val analytics = FirebaseAnalytics.getInstance(context)
        // User properties are set again on every event, with the same fallback to defaults as the
        // map.
        analytics.setUserProperty(
            "inviter",
            inviter ?: defaults.inviter
        )
        analytics.setUserProperty(
            "country",
            country ?: defaults.country
        )
        analytics.setUserProperty(
            "grade",
            grade ?: defaults.grade
        )
        analytics.setUserProperty(
            "identity",
            identity ?: defaults.identity
        )

        analytics.logEvent(id, bundle)
    }

    private fun dispatchEvent(values: HashMap<String, String?>, eventId: String) {
        // A copy, because sendEvent adds install params to the map it gets; values stays unchanged
        // for LogStats.
        AppsFlyerTracker.sendEvent(LinkedHashMap(values), eventId)
        // LogStats gets the map as logEvent built it, without the Android version keys that only
        // AppsFlyer's copy gains.
        LogStats.onEvent(values, eventId)
        if (debugEnabled) {
            val sb = StringBuilder()
            sb.append("eventId:$eventId")
            // Keys come in HashMap order, so the logged order is not the insertion order.
            for (key in values.keys) {
                sb.append(", $key:${values[key]}")
            }
            Log.d("answered_analyzer", sb.toString())
        }
    }

    /**
     * Only non-null arguments overwrite stored values, so a field cannot be cleared back to null
     * through this method.
     */
    fun setUserInfo(
        identity: String? = null,
        grade: String? = null,
        country: String? = null,
        inviter: String? = null
    ) {
        if (identity != null) this.identity = identity
        if (grade != null) this.grade = grade
        if (country != null) this.country = country
        if (inviter != null) this.inviter = inviter
    }

    /**
     * Called by AppsFlyerTracker.sendEvent for each AppsFlyer event; the prefs are read on every
     * call, not cached.
     */
    fun addInstallParams(paramsMap: HashMap<String, String?>) {
        paramsMap.putIfNotNull("media_source", PrefsUtils.getStringPref("media_source", null))
        paramsMap.putIfNotNull("campaign", PrefsUtils.getStringPref("campaign", null))
        paramsMap.putIfNotNull("install_time", PrefsUtils.getStringPref("install_time", null))
        paramsMap.putIfNotNull("adset", PrefsUtils.getStringPref("adset", null))
        paramsMap.putIfNotNull("adgroup", PrefsUtils.getStringPref("adgroup", null))
        paramsMap.putIfNotNull("appsflyer_id", PrefsUtils.getStringPref("appsflyer_id", null))
        paramsMap.putIfNotNull("android_version_install", PrefsUtils.getStringPref("android_version_install", null))
        paramsMap.putIfNotNull("android_version_current", PrefsUtils.getStringPref("android_version_current", null))
    }

    /**
     * User fields for this process, set only by setUserInfo and read by logEvent before it falls
     * back to defaults.
     */
    private var inviter: String? = null
    private var country: String? = null
    private var identity: String? = null
    private var grade: String? = null
}
