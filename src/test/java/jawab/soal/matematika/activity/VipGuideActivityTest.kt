package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import analytics.AnswerAnalytics
import app.api.StandInServerRule
import app.subscription.PurchaseScenario
import app.subscription.VipManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.ui.VipLayoutA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The subscription page on the stand-in Play Store, which sells nothing unless a test pays, and
 * the stand-in server, which verifies only what a test paid for and refuses the rest.
 */
@RunWith(RobolectricTestRunner::class)
class VipGuideActivityTest {
    @get:Rule
    val server = StandInServerRule()
    private val trialSku = "7_month_id_3_202203_answered"

    @Before
    fun ioOnTheTestThread() {
        // The trampoline scheduler runs work sent to the IO scheduler on the calling thread, so a
        // tap followed by idle() finishes the whole request before the assertions.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Each reset is needed because store purchases, the current VIP model and the analytics
        // isVip value are static and would otherwise leak into the next test.
        RxJavaPlugins.reset()
        StandInStore.resetForTest()
        VipManager.currentModel = null
        AnswerAnalytics.defaults.isVip = ""
    }

    /**
     * Runs every task queued on the paused main looper, where billing callbacks and UI updates are
     * posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPage(): Pair<VipGuideActivity, VipLayoutA> {
        val intent = Intent(RuntimeEnvironment.getApplication(), VipGuideActivity::class.java)
            .putExtra("scenario", PurchaseScenario.QUERY_RESTRICT)
        // setup() takes the page through create, start, resume and visible; the idle that follows
        // lets the store's price query finish before the test asserts on the price text.
        val page = Robolectric.buildActivity(VipGuideActivity::class.java, intent).setup().get()
        idle()
        // The root child of the content frame is cast to VipLayoutA, so this holds only while the
        // activity sets that view as its content.
        return page to (page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VipLayoutA)
    }

    /**
     * Keeps only Google Play verify requests and reduces each one to [subscriptionId, token,
     * verifyType], so comparing whole lists also checks how many calls were made.
     */
    private fun verifications() = server.server.requests.filter { it.path.endsWith("/api/verify/google-play") }
        .map { listOf(it.field("subscriptionId"), it.field("token"), it.field("verifyType")) }

    /**
     * Asks a fresh BillingClient for owned subscriptions; the answer comes back through nested
     * callbacks, so it is caught in a var and read after idle(), and stays empty if setup never
     * finishes.
     */
    private fun owned(): List<Purchase> {
        var owned: List<Purchase> = emptyList()
        val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
            .setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : com.android.billingclient.api.BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.android.billingclient.api.BillingResult) {
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases -> owned = purchases }
            }
            override fun onBillingServiceDisconnected() {}
        })
        idle()
        return owned
    }

    @Test
    fun pageShowsTheStorePriceAndABuyEndsUnpaid() {
        val (page, layout) = openPage()
        assertEquals("7 days free, then \$9.99/month. Cancel anytime in Google Play.", layout.tvPrice.text.toString())

        layout.btnTryFree.performClick()
        // Checked before idling, because the purchase flow only completes once the looper runs.
        assertEquals(View.VISIBLE, layout.progressBar.visibility)
        idle()
        assertEquals(page.getString(R.string.subscription_error_title), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, layout.progressBar.visibility)
        // The purchase ended unpaid, so nothing may reach the verify endpoint.
        assertTrue(verifications().isEmpty())
        assertFalse(VipManager.isVip)
        assertFalse(page.isFinishing)

        layout.btnClose.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun ownPurchaseIsAcknowledgedVerifiedAndMakesTheUserVip() {
        val purchase = StandInStore.addPurchaseForTest(trialSku, RuntimeEnvironment.getApplication().packageName)
        // Without this token in paidTokens the server refuses verification, as the restore-refusal
        // test shows.
        server.server.paidTokens += purchase.purchaseToken
        val (page, layout) = openPage()

        layout.btnTryFree.performClick()
        idle()
        // single() also fails if the store holds no purchase or more than one.
        assertTrue(owned().single().isAcknowledged)
        assertEquals(listOf(listOf(trialSku, purchase.purchaseToken, "INITIAL_VERIFY")), verifications())
        assertTrue(VipManager.isVip)
        assertEquals("VIP_RENEW", AnswerAnalytics.defaults.isVip)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun restoringAnUnpaidPurchaseIsRefusedAndThePageStays() {
        val purchase = StandInStore.addPurchaseForTest(trialSku, RuntimeEnvironment.getApplication().packageName)
        val (page, layout) = openPage()

        layout.btnRestore.performClick()
        idle()
        // the refusal (code 1002) is final: one request, no retry
        assertEquals(listOf(listOf(trialSku, purchase.purchaseToken, "RESUME_VERIFY")), verifications())
        assertFalse(VipManager.isVip)
        assertEquals(page.getString(R.string.subscription_error_title), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
    }

    @Test
    fun restoreVerifiesTheOwnedSubscriptionAgain() {
        val purchase = StandInStore.addPurchaseForTest(trialSku, RuntimeEnvironment.getApplication().packageName)
        server.server.paidTokens += purchase.purchaseToken
        val (page, layout) = openPage()

        layout.btnRestore.performClick()
        idle()
        // Restore tags the same purchase RESUME_VERIFY, where a buy tags it INITIAL_VERIFY.
        assertEquals(listOf(listOf(trialSku, purchase.purchaseToken, "RESUME_VERIFY")), verifications())
        assertTrue(VipManager.isVip)
        assertEquals(page.getString(R.string.subscription_restore_success), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }
}
