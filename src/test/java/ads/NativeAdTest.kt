package ads

import ads.AdTest.host
import ads.AdTest.idle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ad.NativeAdGroup
import app.ad2.AdPlacement
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import jawab.soal.matematika.R
import jawab.soal.matematika.fragment.RewardDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    @After
    fun reset() = AdTest.reset()

    @Test
    fun nativeAdRendersIntoTheContainerAndItsCloseButtonDismissesIt() {
        val host = host()
        var impressions = 0
        var dismissed = 0
        val callbacks = object : AdCallbacks {
            override fun onAdImpressed(view: ATNativeAdView?, adInfo: ATAdInfo?) { impressions++ }
            override fun onAdDismissed() { dismissed++ }
        }
        val group = AdLoader.loadAd(host, AdPlacement.QUERY_RESULT, callbacks, parentViewGroup = host.nativeContainer) as NativeAdGroup
        assertNotNull(group.toponNative)
        idle()

        val adView = host.nativeContainer.getChildAt(0) as ATNativeAdView
        assertEquals("Ad · standin_native", adView.findViewById<TextView>(R.id.native_ad_title).text.toString())
        assertEquals("Open", adView.findViewById<TextView>(R.id.native_ad_cta).text.toString())
        assertTrue(adView.findViewById<FrameLayout>(R.id.native_ad_icon).getChildAt(0) is ATNativeImageView)
        assertTrue(adView.findViewById<FrameLayout>(R.id.native_ad_main_image).getChildAt(0) is ATNativeImageView)
        assertEquals(1, impressions)

        host.nativeContainer.findViewById<View>(R.id.native_ad_close).performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun rewardDialogSaysTheVipDaysAndShowsItsNativeAd() {
        val host = host()
        var dismissed = false
        val dialog = RewardDialogFragment().setOnDismiss { dismissed = true }
        dialog.show(host.supportFragmentManager)
        idle()

        val root = dialog.requireView()
        assertEquals("Reward received: you are VIP for 1 days", root.findViewById<TextView>(R.id.be_vip_message).text.toString())
        val adNative = root.findViewById<FrameLayout>(R.id.ad_native)
        assertTrue(adNative.getChildAt(0) is ATNativeAdView)
        assertEquals("Ad · standin_native", adNative.findViewById<TextView>(R.id.native_ad_title).text.toString())

        assertFalse(dismissed)
        root.findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertTrue(dismissed)
    }
}
