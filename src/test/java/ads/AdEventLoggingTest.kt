package ads

import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.makeVip
import analytics.AnswerAnalytics
import app.ad2.AdPlacement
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

    @After
    fun reset() {
        AdTest.reset()
        AnswerAnalytics.debugEnabled = false
    }

    /** Each ad event sent, as its name and params. */
    private fun adEvents(): List<Map<String, String>> = ShadowLog.getLogsForTag("answered_analyzer").map { log ->
        log.msg.split(", ").associate { it.substringBefore(':') to it.substringAfter(':') }
    }.filter { it["log_source"] == "app_ad_data" }

    private fun revenueEvents() = ShadowLog.getLogsForTag("appsflyer_log").map { it.msg }

    @Test
    fun nativeAdLogsEachStepAndItsRevenue() {
        AnswerAnalytics.debugEnabled = true
        val host = host()
        AdLoader.loadAd(host, AdPlacement.QUERY_RESULT, parentViewGroup = host.nativeContainer)
        idle()

        val events = adEvents()
        assertEquals(listOf("ad_request", "ad_loaded", "ad_fill", "ad_show", "ad_impression"), events.map { it["eventId"] })
        events.forEach {
            assertEquals("query_result", it["ad_space"])
            assertEquals("standin_native", it["pub"])
            assertEquals("topon", it["dsp"])
        }
        assertTrue(revenueEvents().any { it.startsWith("Acquisition_native_show ") && it.contains("type=QUERY_RESULT") && it.contains("source=0.01") })
    }

    @Test
    fun resultPageVisitsAreLoggedPerPlacementAndNotForVip() {
        AnswerAnalytics.debugEnabled = true
        val model = AdLoadViewModel()
        model.handleLogWithResult(1)
        assertEquals(listOf("ad_visit" to "query_result2", "ad_pubshow" to "query_result2"), adEvents().map { it["eventId"] to it["ad_space"] })

        ShadowLog.clear()
        makeVip(System.currentTimeMillis() + 86_400_000L)
        model.handleLogWithResult(0)
        assertEquals(emptyList<Map<String, String>>(), adEvents())
    }
}
