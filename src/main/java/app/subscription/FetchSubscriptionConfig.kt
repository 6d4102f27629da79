package app.subscription

import app.remoteconfig.RemoteConfigHolder
import com.google.gson.Gson

object FetchSubscriptionConfig {
    suspend fun fetch() {
        // Each scenario's JSON under its key is parsed, then narrowed to the current group's
        // config.
        PurchaseScenario.values().forEach {
            val value = RemoteConfigHolder.getString(it.key)
            val subsGroup = Gson().d(value, n8.a_2.get(object : n8.a_2<SubsGroup>() {}.type)) as SubsGroup
            it.config = subsGroup.current()
        }
    }
}
