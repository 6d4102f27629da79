/*
 * Sets a one-hour (3600-second) minimum fetch interval on a Remote Config settings builder, which
 * RemoteConfigHolder applies.
 */
package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

object ConfigSettingsInitializer : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
    }
}
