/*
 * Robolectric tests of how back presses work with the query_back interstitial. A loaded
 * interstitial takes over back: the press shows it, and closing it finishes the screen. With no
 * ready ad, or with a VIP user, back finishes the screen at once. A preload is registered per
 * placement until it loads, and it binds nothing to back.
 */
package ads

import ads.AdTest.fullScreenAdClose
import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.makeVip
import app.ad.AdPlacement
import com.evlazo.topon.loader.PendingLoaderRegistry
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {

    @After
    fun reset() = AdTest.reset()

    @Test
    fun backShowsTheReadyInterstitialAndClosingItFinishesTheScreen() {
        val host = host()
        AdLoader.loadAd(host, AdPlacement.QUERY_BACK)
        idle()

        // With an ad ready, back shows it instead of finishing.
        host.onBackPressedDispatcher.onBackPressed()
        assertFalse(host.isFinishing)
        val close = fullScreenAdClose(host)
        assertNotNull(close)

        // Closing the ad finishes the screen and takes the ad's view away.
        close!!.performClick()
        assertTrue(host.isFinishing)
        assertNull(fullScreenAdClose(host))
    }

    @Test
    fun backFinishesTheScreenWhenNoInterstitialMayShow() {
        // Not loaded yet.
        val loading = host()
        AdLoader.loadAd(loading, AdPlacement.QUERY_BACK)
        // No idle before back, so the load has not completed and back finishes at once.
        loading.onBackPressedDispatcher.onBackPressed()
        assertTrue(loading.isFinishing)
        assertNull(fullScreenAdClose(loading))

        // Loaded, but the user became VIP meanwhile.
        val vip = host()
        AdLoader.loadAd(vip, AdPlacement.QUERY_BACK)
        idle()
        // The user becomes VIP after the load; the check at back time still skips the ad.
        makeVip(System.currentTimeMillis() + 86_400_000L)
        vip.onBackPressedDispatcher.onBackPressed()
        assertTrue(vip.isFinishing)
        assertNull(fullScreenAdClose(vip))
    }

    @Test
    fun preloadedInterstitialIsKeptForItsPlacementUntilLoaded() {
        val host = host()
        AdLoader.preload(host, AdPlacement.QUERY_BACK)
        // The pending entry exists while the load runs and is removed once idle lets it finish.
        assertTrue(PendingLoaderRegistry.pendingLoaders.containsKey(AdPlacement.QUERY_BACK))
        idle()
        assertFalse(PendingLoaderRegistry.pendingLoaders.containsKey(AdPlacement.QUERY_BACK))
        // A preload binds nothing to back.
        host.onBackPressedDispatcher.onBackPressed()
        // After a preload, back behaves as if no ad were bound.
        assertTrue(host.isFinishing)
        assertNull(fullScreenAdClose(host))
    }
}
