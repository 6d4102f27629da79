/*
 * Robolectric tests of the gates that decide whether AdLoader.loadAd returns a loader or null. The
 * gates covered are VIP status, the placement switch, a missing or malformed config, protection
 * days after install, the search count and interval, and the display interval after a show. Each
 * test changes the remote ad config through serve, which also clears the loader's cache. The
 * @After step restores the defaults.
 */
package ads

import ads.AdTest.config
import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.makeVip
import ads.AdTest.serve
import ads.AdTest.setTotalSearches
import analytics.InstallInfo
import app.ad.AdPlacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdGateTest {

    @After
    fun reset() = AdTest.reset()

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    @Test
    fun eachPlacementOfTheDefaultsLoadsItsAdButNoneForAVipUser() {
        val host = host()
        val placements = listOf(
            AdPlacement.QUERY_RESULT, AdPlacement.QUERY_RESULT2, AdPlacement.QUERY_RESULT3,
            AdPlacement.QUERY_NO_RESULT, AdPlacement.QUERY_GET_REWARD, AdPlacement.QUERY_RESULT_REWARDED,
            AdPlacement.QUERY_BACK
        ) // the banner (BLOCK_MASK_BOTTOM) needs the result screen's container: SingleQuestionSearchTest
        // With the app's own remote defaults, every listed placement loads; each placement's name
        // is the assertion message, so a failure shows which one.
        placements.forEach { assertNotNull(it.name, AdLoader.loadAd(host, it, parentViewGroup = host.nativeContainer)) }

        // VIP until one day ahead makes every placement return null.
        makeVip(System.currentTimeMillis() + day)
        placements.forEach { assertNull(it.name, AdLoader.loadAd(host, it, parentViewGroup = host.nativeContainer)) }

        // An expired subscription shows ads again.
        makeVip(System.currentTimeMillis() - 1000)
        // An expiry one second in the past counts as not VIP.
        assertNotNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))
    }

    @Test
    fun placementSwitchedOffOrNotConfiguredLoadsNothing() {
        val host = host()
        // A config that is present but switched off blocks the placement.
        serve("ad_interstitials", config("query_back", "interstitial", "switch" to false))
        assertNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))

        // An empty array configures no placement, so query_back has nothing to load.
        serve("ad_interstitials", "[]")
        assertNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))
        // NONE returns null whatever is served.
        assertNull(AdLoader.loadAd(host, AdPlacement.NONE))

        // A malformed key is skipped; the other keys still configure their placements.
        serve("ad_interstitials", "{not json")
        // Here only ad_interstitials is malformed, so query_back is unconfigured while ad_reward
        // still configures QUERY_RESULT_REWARDED.
        assertNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))
        assertNotNull(AdLoader.loadAd(host, AdPlacement.QUERY_RESULT_REWARDED))
    }

    @Test
    fun installAgeProtectsTheFirstDays() {
        val host = host()
        // Whole days since install, truncated: 36 hours installed gives 1.
        val daysInstalled = ((System.currentTimeMillis() - InstallInfo.installTime.value) / day).toInt()
        // protectionDay one above the days installed still protects; for an install 0 days old,
        // protectionDay 1 blocks the ad.
        serve("ad_interstitials", config("query_back", "interstitial", "protectionDay" to daysInstalled + 1))
        assertNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))

        // protectionDay equal to the days installed lets the ad load.
        serve("ad_interstitials", config("query_back", "interstitial", "protectionDay" to daysInstalled))
        assertNotNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))
    }

    @Test
    fun searchProtectionAndSearchIntervalCountTheSearches() {
        val host = host()
        // protectionSearch 2 with displaySearchInterval 1.
        serve("ad_interstitials", config("query_back", "interstitial", "protectionSearch" to 2, "displaySearchInterval" to 1))
        // A total of 2 searches is still within the two protected ones.
        setTotalSearches(2)
        assertNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))

        // Past the protected searches, every second load may show: the 1st, 3rd, 5th ...
        setTotalSearches(3)
        // The total stays 3 for all five loads, so the true, false pattern comes from the repeated
        // loads themselves.
        val shown = (1..5).map { AdLoader.loadAd(host, AdPlacement.QUERY_BACK) != null }
        assertEquals(listOf(true, false, true, false, true), shown)
    }

    @Test
    fun displayIntervalWaitsAfterAShow() {
        val host = host()
        serve("ad_interstitials", config("query_back", "interstitial", "displayInterval" to 60))
        // Load, let it finish, then show it with back; the close button proves that the show
        // happened.
        assertNotNull(AdLoader.loadAd(host, AdPlacement.QUERY_BACK))
        idle()
        host.onBackPressedDispatcher.onBackPressed()
        assertNotNull(AdTest.fullScreenAdClose(host))

        // A new host loading right after that show gets null because of displayInterval 60.
        assertNull(AdLoader.loadAd(host(), AdPlacement.QUERY_BACK))
    }
}
