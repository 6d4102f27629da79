/*
 * Calls ATSDK.init at most once per process, with the application context and the app id and key
 * read from resources.
 */
package app.adsdk

import android.content.Context
import com.anythink.core.api.ATSDK
import jawab.soal.matematika.R

/** Starts the TopOn SDK once, with the app id and key of the app's resources. */
object AdSdkInitializer {
    private var initialized = false

    fun initialize(context: Context) {
        if (initialized) return
        val app = context.applicationContext
        ATSDK.init(app, app.getString(R.string.topon_app_id), app.getString(R.string.topon_app_key))
        // Set only after init returns, so an init that throws is tried again on the next call.
        initialized = true
    }
}
