/*
 * Checks that Robolectric starts the app as UGotItApplication, that the app registers itself in
 * its static instance and in ContextProvider, and that RemoteConfigHolder answers from its
 * defaults before any fetch result is used.
 */
package jawab.soal.matematika

import org.robolectric.RuntimeEnvironment
import app.remoteconfig.RemoteConfigHolder
import com.evlazo.common.ContextProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UGotItApplicationTest {

    @Test
    fun startSetsUpTheAppAndItsRemoteConfigDefaults() {
        val app = RuntimeEnvironment.getApplication() as UGotItApplication
        assertSame(app, UGotItApplication.instance)
        assertSame(app, ContextProvider.appContext)
        // the defaults come from the XML resource the holder parses (2132148230)
        assertEquals("T1", RemoteConfigHolder.getString("T1_Flag"))
        assertEquals(1, RemoteConfigHolder.getIntValue("ad_reward_unlimited_time"))
        // A key that has no default reads as 0 rather than throwing.
        assertEquals(0, RemoteConfigHolder.getIntValue("no_such_key"))

        var fetched: FirebaseRemoteConfig? = null
        RemoteConfigHolder.addFetchSuccessListener { fetched = it }
        // The fetch-success callback is posted to the main looper, so idling it runs the listener.
        // The listener receives the holder's own config instance.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertSame(RemoteConfigHolder.config, fetched)
    }
}
