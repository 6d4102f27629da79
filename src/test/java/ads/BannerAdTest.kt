/*
 * Checks that the banner placement refuses to load without its container.
 */
package ads

import androidx.appcompat.app.AppCompatActivity
import app.ad.AdPlacement
import jawab.soal.matematika.R
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The banner on a locked answer is tested through the result screen (SingleQuestionSearchTest). */
@RunWith(RobolectricTestRunner::class)
class BannerAdTest {

    @After
    fun reset() = AdTest.reset()

    @Test
    fun bannerNeedsTheBannerContainer() {
        val plain = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the instance before setup, because setup runs onCreate.
        val activity = plain.get().apply { setTheme(R.style.AppTheme) }
        plain.setup()
        // A plain AppCompatActivity has no banner container, so loadAd returns null.
        assertNull(AdLoader.loadAd(activity, AdPlacement.BLOCK_MASK_BOTTOM))
    }
}
