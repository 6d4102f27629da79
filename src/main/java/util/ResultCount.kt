/*
 * Increments a counter stored in the prefs.
 */
package util

import com.evlazo.common.PrefsUtils

/** Counts the results the user has seen (first answer of a search shown), kept in the prefs. */
fun trackResultCount() {
    // A missing prefs file or key reads as 0, so the first call stores 1.
    val count = PrefsUtils.getPrefs("result_count")?.getInt("result_count", 0) ?: 0
    PrefsUtils.putIntPref(count + 1, "result_count")
}
