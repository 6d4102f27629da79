/*
 * Saves this install's AppsFlyer UID under appsflyer_id, which is one of the keys in
 * PrefsKeySets.appsFlyerKeys.
 */
package util

import com.appsflyer.AppsFlyerLib
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.UGotItApplication

/** Keeps AppsFlyer's id of this install, which analytics adds to every event. */
fun UGotItApplication.storeAppsFlyerId() {
    PrefsUtils.putStringPref("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(this))
}
