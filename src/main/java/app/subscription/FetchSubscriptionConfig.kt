/*
 * Loads the subscription config of each purchase scenario from remote config JSON and keeps only
 * the part for the active country group.
 */
package app.subscription

import app.remoteconfig.RemoteConfigHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FetchSubscriptionConfig {
    suspend fun fetch() {
        PurchaseScenario.values().forEach {
            val value = RemoteConfigHolder.getString(it.key)
            val subsGroup = Gson().fromJson(value, TypeToken.get(object : TypeToken<SubsGroup>() {}.type)) as SubsGroup
            it.config = subsGroup.current()
        }
    }
}
