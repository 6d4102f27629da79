/*
 * Sets up app-wide services once per process, in onCreate, before any screen runs.
 */
package jawab.soal.matematika

import android.app.Application
import app.events.AttributionListener
import app.remoteconfig.RemoteConfigHolder
import app.subscription.FetchSubscriptionConfig
import com.appsflyer.AppsFlyerLib
import com.evlazo.common.ContextProvider
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The application: registers the attribution listener with AppsFlyer, starts MMKV and loads remote
 * config, then the subscription configs from it.
 */
class UGotItApplication : Application() {
    companion object {
        var instance: UGotItApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // The instance and the shared context are set first, so everything started below can
        // already reach them.
        instance = this
        ContextProvider.appContext = this
        MMKV.initialize(this)
        // The listener is handed to init before start is called, so the first attribution result
        // already reaches it.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), AttributionListener(this), this)
        AppsFlyerLib.getInstance().start(this)
        // Once remote config is fetched, each subscription scenario takes its config from it.
        RemoteConfigHolder.addFetchSuccessListener { MainScope().launch { FetchSubscriptionConfig.fetch() } }
    }
}
