/*
 * Reads the country group once from remote config, records it for analytics, then parses it into a
 * GroupType.
 */
package app.subscription

import analytics.AnswerAnalytics
import app.remoteconfig.RemoteConfigHolder

object GroupFlag {
    val flag =
        lazy { RemoteConfigHolder.getString("T1_Flag").apply { AnswerAnalytics.defaults.group = this }.let { GroupType.valueOf(it) } }
}
