/*
 * Sends events to AppsFlyer, either built from three optional fields through trackEvent or from a
 * prepared map through sendEvent. sendEvent first adds the install params and drops the event when
 * there is no app context.
 */
package analytics

import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.evlazo.common.ContextProvider
import app.util.putIfNotNull

object AppsFlyerTracker {

    fun trackEvent(eventId: String, type: String?, source: String?, action: String?) {
        val paramsMap: HashMap<String, String?> = HashMap()
        paramsMap.putIfNotNull("type", type)
        paramsMap.putIfNotNull("source", source)
        paramsMap.putIfNotNull("action", action)
        sendEvent(paramsMap, eventId)
    }

    internal fun sendEvent(paramsMap: HashMap<String, String?>, eventId: String) {
        AnswerAnalytics.addInstallParams(paramsMap)
        val context = ContextProvider.appContext ?: return
        Log.d("appsflyer_log", "$eventId $paramsMap")
        AppsFlyerLib.getInstance().logEvent(context, eventId, paramsMap.toMap())
    }
}
