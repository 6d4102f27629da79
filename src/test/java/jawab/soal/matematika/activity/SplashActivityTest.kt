/*
 * Robolectric tests cover where the splash screen sends the user on launch. A new user, meaning
 * the new_user pref is unset and defaults to true, is sent for a result to the VIP guide when the
 * first-start offer is configured. The splash then clears the flag and waits, and whatever result
 * comes back, it starts the camera and finishes. If the offer config is empty or the flag is
 * already false, the splash goes straight to the camera. PurchaseScenario.FIRST_START.config is
 * mutable state that outlives a test, so it is reset to DEFAULT afterwards.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import app.subscription.PurchaseScenario
import app.subscription.SubsConfig
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.ui.VipLayoutA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @After
    fun resetScenario() {
        // config is a property on an enum constant, so it persists within the test process;
        // resetting it keeps the test that blanks it from changing the others.
        PurchaseScenario.FIRST_START.config = SubsConfig.DEFAULT
    }

    @Test
    fun newUserIsOfferedTheVipGuideThenGoesToTheCamera() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val guide = shadowOf(splash).nextStartedActivityForResult
        assertEquals(VipGuideActivity::class.java.name, guide.intent.component!!.className)
        assertEquals(PurchaseScenario.FIRST_START, guide.intent.getSerializableExtra("scenario"))
        // The flag is already stored as false when the guide is offered, so the guide appears
        // once; reading it with default true shows a real false was written.
        assertFalse(PrefsUtils.getBooleanPref("new_user", true))
        assertFalse(splash.isFinishing)

        // Even a cancelled result from the guide leads on to the camera.
        shadowOf(splash).receiveResult(guide.intent, Activity.RESULT_CANCELED, null)
        assertEquals(CameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartOfferIsTheSubscriptionPageWithTheStorePrices() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The guide is built from the intent the splash sent, so it receives the scenario extra
        // the same way it would in the app.
        val page = Robolectric.buildActivity(VipGuideActivity::class.java, shadowOf(splash).nextStartedActivityForResult.intent)
            .setup().get()
        // Idling runs the posted work that fills in the price text.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PurchaseScenario.FIRST_START, page.scenario)
        val layout = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VipLayoutA
        assertEquals("7 days free, then \$9.99/month. Cancel anytime in Google Play.", layout.tvPrice.text.toString())
    }

    @Test
    fun newUserWithoutTheOfferGoesStraightToTheCamera() {
        // A bare SubsConfig() leaves FIRST_START with no offer, so the guide is skipped even for a
        // new user.
        PurchaseScenario.FIRST_START.config = SubsConfig()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(CameraActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun returningUserGoesStraightToTheCamera() {
        PrefsUtils.putBooleanPref("new_user", false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, next.intent.component!!.className)
        // Robolectric records a negative request code for a plain startActivity, so this shows the
        // camera is started without expecting a result.
        assertTrue(next.requestCode < 0)
        assertTrue(splash.isFinishing)
    }
}
