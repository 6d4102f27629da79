/*
 * Robolectric tests of the analytics events written while ads load and show, read back from the
 * log. adEvents parses each message under the answered_analyzer tag into a map by splitting on ",
 * " and on the first colon, then keeps only those whose log_source is app_ad_data. revenueEvents
 * returns the raw messages under appsflyer_log. Each test turns AnswerAnalytics.debugEnabled on
 * before acting, because the assertions read the events from the log. The @After step turns the
 * flag off and resets AdTest, so state does not carry over between tests.
 */
package ads

import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.config
import ads.AdTest.makeVip
import ads.AdTest.serve
import app.ad.RewardedAdGroup
import analytics.AnswerAnalytics
import app.ad.AdPlacement
import jawab.soal.matematika.model.viewmodel.AdLoadViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdEventLoggingTest {

    /**
     * Runs after every test so that served remote values, VIP status, caches and the debug flag
     * cannot reach the next test.
     */
    @After
    fun reset() {
        AdTest.reset()
        AnswerAnalytics.debugEnabled = false
    }

    /** Each ad event sent, as its name and params. */
    private fun adEvents(): List<Map<String, String>> = ShadowLog.getLogsForTag("answered_analyzer").map { log ->
        log.msg.split(", ").associate { it.substringBefore(':') to it.substringAfter(':') }
    }.filter { it["log_source"] == "app_ad_data" }

    /**
     * Whole message strings, checked with startsWith and contains rather than parsed.
     */
    private fun revenueEvents() = ShadowLog.getLogsForTag("appsflyer_log").map { it.msg }

    @Test
    fun nativeAdLogsEachStepAndItsRevenue() {
        AnswerAnalytics.debugEnabled = true
        val host = host()
        // Loads into the host's native container; idle then runs the queued main-looper work, so
        // the whole request-to-impression sequence has happened before the log is read.
        AdLoader.loadAd(host, AdPlacement.QUERY_RESULT, parentViewGroup = host.nativeContainer)
        idle()

        val events = adEvents()
        // The order is asserted too. Every step carries the query_result space, the placement id
        // that config builds for the native format, and the topon mediation from the default
        // config.
        assertEquals(listOf("ad_request", "ad_loaded", "ad_fill", "ad_show", "ad_impression"), events.map { it["eventId"] })
        events.forEach {
            assertEquals("query_result", it["ad_space"])
            assertEquals("standin_native", it["pub"])
            assertEquals("topon", it["dsp"])
        }
        // The revenue message names the placement enum as type and carries a source of 0.01.
        assertTrue(revenueEvents().any { it.startsWith("Acquisition_native_show ") && it.contains("type=QUERY_RESULT") && it.contains("source=0.01") })
    }

    @Test
    fun fullScreenAdsWaitingADisplayIntervalStillLogTheirShow() {
        AnswerAnalytics.debugEnabled = true
        // Both placements get displayInterval 60. That interval only holds back later loads, so
        // the shows triggered here must still be logged.
        serve("ad_reward", config("query_result_rewarded", "reward", "displayInterval" to 60))
        serve("ad_interstitials", config("query_back", "interstitial", "displayInterval" to 60))
        val rewarded = host()
        // The rewarded ad is shown from the ready callback, at the moment it is ready.
        AdLoader.loadAd(rewarded, AdPlacement.QUERY_RESULT_REWARDED, object : AdCallbacks {
            override fun onAdReady(adGroup: RewardedAdGroup?) { adGroup?.showAd(rewarded) }
        })
        val interstitial = host()
        AdLoader.loadAd(interstitial, AdPlacement.QUERY_BACK)
        idle()
        // The back press is what shows the loaded interstitial.
        interstitial.onBackPressedDispatcher.onBackPressed()

        val shows = adEvents().filter { it["eventId"] in listOf("ad_fill", "ad_show", "ad_impression") }
        // After filtering to fill, show and impression, the rewarded placement logs fill and show
        // only, while the interstitial logs all three, in this order.
        assertEquals(listOf("query_result_rewarded ad_fill", "query_result_rewarded ad_show",
            "query_back ad_fill", "query_back ad_show", "query_back ad_impression"), shows.map { it["ad_space"] + " " + it["eventId"] })
    }

    @Test
    fun resultPageVisitsAreLoggedPerPlacementAndNotForVip() {
        AnswerAnalytics.debugEnabled = true
        val model = AdLoadViewModel()
        // With argument 1, a visit and a pubshow event are logged, both naming the query_result2
        // space.
        model.handleLogWithResult(1)
        assertEquals(listOf("ad_visit" to "query_result2", "ad_pubshow" to "query_result2"), adEvents().map { it["eventId"] to it["ad_space"] })

        // The log is cleared so that the events from the first call are not counted again.
        ShadowLog.clear()
        // VIP until one day from now; the same kind of call must now log nothing at all.
        makeVip(System.currentTimeMillis() + 86_400_000L)
        model.handleLogWithResult(0)
        assertEquals(emptyList<Map<String, String>>(), adEvents())
    }
}
