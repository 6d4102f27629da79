/*
 * Tests of the rewarded placement's callback order. The callbacks record each step into steps and
 * show the ad as soon as it is ready. JUnit 4 creates a new instance for each test, so each test
 * gets its own host and step list.
 */
package ads

import ads.AdTest.config
import ads.AdTest.fullScreenAdClose
import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.serve
import app.ad.RewardedAdGroup
import app.ad.AdPlacement
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest {

    @After
    fun reset() = AdTest.reset()

    private val host = host()
    private val steps = mutableListOf<String>()
    private val callbacks = object : AdCallbacks {
        override fun onAdReady(adGroup: RewardedAdGroup?) {
            steps += "ready"
            // Shown from the ready callback, the way the app's callers do it.
            adGroup?.showAd(host)
        }
        override fun onRewardedVideoAdFailed(error: AdError?) { steps += "failed ${error?.code}" }
        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) { steps += "play" }
        override fun onReward(adInfo: ATAdInfo?) { steps += "reward" }
        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) { steps += "closed" }
    }

    @Test
    fun watchingTheRewardedVideoGivesTheRewardThenCloses() {
        AdLoader.loadAd(host, AdPlacement.QUERY_RESULT_REWARDED, callbacks)
        idle()
        // The reward arrives during playback, before any close.
        assertEquals(listOf("ready", "play", "reward"), steps)

        // closed is recorded only when the close button is clicked, and the ad view is then gone.
        fullScreenAdClose(host)!!.performClick()
        assertEquals(listOf("ready", "play", "reward", "closed"), steps)
        assertNull(fullScreenAdClose(host))
    }

    @Test
    fun failedLoadReachesTheCallerAndShowsNothing() {
        // An empty placement id makes the load fail; loadAd still returns a loader, and the
        // failure reaches the callbacks with code 3001 instead of showing anything.
        serve("ad_reward", config("query_result_rewarded", "reward", "placement_id" to ""))
        assertNotNull(AdLoader.loadAd(host, AdPlacement.QUERY_RESULT_REWARDED, callbacks))
        idle()
        assertEquals(listOf("failed 3001"), steps)
        assertNull(fullScreenAdClose(host))
    }
}
