/*
 * Checks two screens that send the user to the subscription page: the search-limit paywall and the
 * restricted page. For each exit the tests check whether the screen finishes and with which result
 * code. Upgrading is simulated without running the subscription page. The test reads the intent
 * the screen started for a result and hands a chosen result straight back to the screen. The
 * paywall test also watches a rewarded video, closes the full-screen ad and dismisses the reward
 * dialog, idling the main looper between steps.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import ads.AdTest
import app.subscription.PurchaseScenario
import app.subscription.VipManager
import jawab.soal.matematika.fragment.RewardDialogFragment
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The search-limit paywall (VipIntroActivity) and the restricted page (VipRestrictActivity). */
@RunWith(RobolectricTestRunner::class)
class VipPaywallsTest {

    /**
     * Opens either screen with the scenario extra that the screen passes on to the subscription
     * page.
     */
    private fun <T : Activity> open(cls: Class<T>, scenario: PurchaseScenario): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("scenario", scenario))
            .setup().get()

    /** Taps the button that opens the subscription page and answers it with [result]. */
    private fun upgrade(screen: Activity, button: Int, scenario: PurchaseScenario, result: Int) {
        screen.findViewById<View>(button).performClick()
        // Fails through the !! that follows if the click started nothing for a result.
        val page = shadowOf(screen).nextStartedActivityForResult
        assertEquals(VipGuideActivity::class.java.name, page.intent.component!!.className)
        assertEquals(scenario, page.intent.getSerializableExtra("scenario"))
        // Delivers the result to the screen's onActivityResult with no data, as though the
        // subscription page had finished with that code.
        shadowOf(screen).receiveResult(page.intent, result, null)
    }

    @Test
    fun searchLimitPaywallClosesOrOpensTheSubscriptionPage() {
        val closed = open(VipIntroActivity::class.java, PurchaseScenario.RESULT_BLOCK)
        // Both strings are formatted with the count 1, the number of video rewards offered.
        assertEquals(closed.getString(R.string.video_tip_btn, 1), closed.findViewById<Button>(R.id.btn_video).text.toString())
        assertEquals(closed.getString(R.string.vip_restrict_video_limit, 1), closed.findViewById<TextView>(R.id.tv_video_tip).text.toString())
        closed.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(closed.isFinishing)
        // RESULT_CANCELED is also Activity's default, so this passes whether or not the paywall
        // sets it explicitly.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)

        // A page left without buying keeps the paywall; a purchase closes it with OK.
        val kept = open(VipIntroActivity::class.java, PurchaseScenario.RESULT_BLOCK)
        upgrade(kept, R.id.btn_try_free, PurchaseScenario.RESULT_BLOCK, Activity.RESULT_CANCELED)
        assertFalse(kept.isFinishing)
        val paid = open(VipIntroActivity::class.java, PurchaseScenario.RESULT_BLOCK)
        upgrade(paid, R.id.btn_try_free, PurchaseScenario.RESULT_BLOCK, Activity.RESULT_OK)
        assertTrue(paid.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
    }

    @Test
    fun watchingTheVideoAddsFreeSearchesThenClosesThePaywall() {
        val paywall = open(VipIntroActivity::class.java, PurchaseScenario.RESULT_BLOCK)
        // Read first because the free-search count persists between tests, so only the difference
        // is checked.
        val before = VipManager.freeSearchTimes
        paywall.findViewById<View>(R.id.btn_video).performClick()
        ShadowLooper.idleMainLooper()
        // The reward is added as soon as the video is watched, before the ad is closed.
        assertEquals(before + VipManager.rewardDefault, VipManager.freeSearchTimes)

        // The !! makes the test fail if no full-screen ad close control is found.
        AdTest.fullScreenAdClose(paywall)!!.performClick()
        ShadowLooper.idleMainLooper()
        val congrats = paywall.supportFragmentManager.fragments.filterIsInstance<RewardDialogFragment>().single()
        assertFalse(paywall.isFinishing)
        // The paywall finishes only after the reward dialog is dismissed, never on the ad's close.
        congrats.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(paywall.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
    }

    @Test
    fun restrictedPageClosesTriesLaterOrUpgrades() {
        // Both the close icon and try-again must finish the page as cancelled.
        for (exit in listOf(R.id.iv_close, R.id.btn_try_again)) {
            val page = open(VipRestrictActivity::class.java, PurchaseScenario.QUERY_RESTRICT)
            page.findViewById<View>(exit).performClick()
            assertTrue(page.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        }

        val kept = open(VipRestrictActivity::class.java, PurchaseScenario.QUERY_RESTRICT)
        upgrade(kept, R.id.btn_upgrade, PurchaseScenario.QUERY_RESTRICT, Activity.RESULT_CANCELED)
        assertFalse(kept.isFinishing)
        val paid = open(VipRestrictActivity::class.java, PurchaseScenario.QUERY_RESTRICT)
        upgrade(paid, R.id.btn_upgrade, PurchaseScenario.QUERY_RESTRICT, Activity.RESULT_OK)
        assertTrue(paid.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(paid).resultCode)
    }
}
