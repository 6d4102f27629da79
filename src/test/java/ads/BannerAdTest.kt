package ads

import ads.AdTest.host
import ads.AdTest.idle
import ads.AdTest.makeVip
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ad2.AdPlacement
import com.anythink.banner.api.ATBannerView
import jawab.soal.matematika.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import util.dpToPx

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {

    @After
    fun reset() = AdTest.reset()

    @Test
    fun bannerShowsInTheScreensContainerAndGoesWhenAdsMayNoLongerShow() {
        val controller: ActivityController<AdHostActivity> = Robolectric.buildActivity(AdHostActivity::class.java).setup()
        val host = controller.get()
        val container = host.bannerContainer

        val banner = AdLoader.loadAd(host, AdPlacement.BLOCK_MASK_BOTTOM) as ATBannerView
        idle()
        assertSame(container, banner.parent)
        assertEquals(64.dpToPx(), banner.layoutParams.height)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("Ad · standin_banner", (banner.getChildAt(0) as TextView).text.toString())

        // Still allowed: coming back to the screen keeps the banner.
        controller.pause().resume()
        assertEquals(1, container.childCount)

        makeVip(System.currentTimeMillis() + 86_400_000L)
        controller.pause().resume()
        assertEquals(0, container.childCount)
        assertEquals(0, banner.childCount)
    }

    @Test
    fun bannerNeedsTheBannerContainer() {
        val plain = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = plain.get().apply { setTheme(R.style.AppTheme) }
        plain.setup()
        assertNull(AdLoader.loadAd(activity, AdPlacement.BLOCK_MASK_BOTTOM))
        assertTrue(AdLoader.loadAd(host(), AdPlacement.BLOCK_MASK_BOTTOM) is ATBannerView)
    }
}
