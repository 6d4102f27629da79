/*
 * Checks the reward dialog's message and its native ad, and that closing the dialog runs its
 * dismiss callback.
 */
package ads

import ads.AdTest.host
import ads.AdTest.idle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNativeAdView
import jawab.soal.matematika.R
import jawab.soal.matematika.fragment.RewardDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The result pages' native ad is tested through the result screen (SingleQuestionSearchTest). */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    @After
    fun reset() = AdTest.reset()

    @Test
    fun rewardDialogSaysTheVipDaysAndShowsItsNativeAd() {
        val host = host()
        var dismissed = false
        // The flag records whether the dismiss callback ran.
        val dialog = RewardDialogFragment().setOnDismiss { dismissed = true }
        dialog.show(host.supportFragmentManager)
        idle()

        val root = dialog.requireView()
        // The message states one VIP day.
        assertEquals("Reward received: you are VIP for 1 days", root.findViewById<TextView>(R.id.be_vip_message).text.toString())
        val adNative = root.findViewById<FrameLayout>(R.id.ad_native)
        // The native ad view is the first child of the dialog's ad container.
        assertTrue(adNative.getChildAt(0) is ATNativeAdView)
        // The title comes from the default native placement id.
        assertEquals("Ad · standin_native", adNative.findViewById<TextView>(R.id.native_ad_title).text.toString())

        assertFalse(dismissed)
        root.findViewById<View>(R.id.iv_close).performClick()
        // idle lets the dismissal finish before the flag is checked.
        idle()
        assertTrue(dismissed)
    }
}
