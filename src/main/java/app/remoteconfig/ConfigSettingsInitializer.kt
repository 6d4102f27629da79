package app.remoteconfig

import java.util.concurrent.TimeUnit

object ConfigSettingsInitializer : (b8.k_2.b) -> Unit {
    override fun invoke(builder: b8.k_2.b) {
        // One hour expressed in seconds: 3600 is passed to the builder.
        builder.a(TimeUnit.HOURS.toSeconds(1))
    }
}
