/*
 * Names the preference keys that are kept in files of their own, grouped by the data they record.
 */
package prefs

/** Keys kept in their own preference files (see PrefsUtils.getPrefs). */
object PrefsKeySets {
    val appsFlyerKeys = setOf("media_source", "campaign", "install_time", "adset", "adgroup", "appsflyer_id")
    val versionNameKeys = setOf("android_version_install", "android_version_current")
}
