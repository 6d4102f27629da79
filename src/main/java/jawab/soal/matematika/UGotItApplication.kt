package jawab.soal.matematika

import android.app.Application
import app.events.AttributionListener
import app.remoteconfig.RemoteConfigHolder
import com.appsflyer.AppsFlyerLib
import com.evlazo.common.ContextProvider

/**
 * The application: registers the attribution listener with AppsFlyer and loads remote config.
 */
class UGotItApplication : Application() {
    companion object {
        var instance: UGotItApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ContextProvider.appContext = this
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), AttributionListener(this), this)
        AppsFlyerLib.getInstance().start(this)
        RemoteConfigHolder.addFetchSuccessListener { }
    }
}
