/*
 * Checks three rules of the subscription code: how often a billing connection is retried, how
 * often a purchase verification is retried, and which remote-config group each PurchaseScenario
 * reads. The BillingClient talks to StandInStore, and verification goes to TestPurchaseApi. Rx io
 * work runs on the test thread, and idling the main looper delivers the posted callbacks before
 * the assertions. reset restores Rx, the store and every scenario's config, because all three are
 * shared across tests.
 */
package app.subscription

import android.os.Looper
import app.subscription.BillingUtils.connectWithRetry
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.StandInStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionRulesTest {
    private val sku = "7_month_id_3_202203_answered"

    @Before
    fun ioOnTheTestThread() {
        // The trampoline scheduler runs io work on the calling thread, so verification finishes
        // within the idle() that follows it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        StandInStore.resetForTest()
        // Scenario configs are shared statics, so every one is put back to SubsConfig.DEFAULT.
        PurchaseScenario.values().forEach { it.config = SubsConfig.DEFAULT }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun newClient() = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
        .setListener { _, _ -> }.enablePendingPurchases().build()

    @Test
    fun serviceDisconnectsAreRetriedForThreeTriesInAll() {
        var connected = 0
        var failed = 0
        // With two dropped connections and three tries, the third try connects, giving connected=1
        // and failed=0.
        StandInStore.dropConnectionsForTest(2)
        newClient().connectWithRetry({ connected++ }, { failed++ }, 3)
        idle()
        assertEquals(listOf(1, 0), listOf(connected, failed))

        // With three drops, all three tries fail. failed becomes 1, and connected stays at 1 from
        // the first run because the counters are shared.
        StandInStore.dropConnectionsForTest(3)
        newClient().connectWithRetry({ connected++ }, { failed++ }, 3)
        idle()
        assertEquals(listOf(1, 1), listOf(connected, failed))
    }

    @Test
    fun verificationSendsUpToThreeRequestsAndStopsAtARefusalOrNoNetwork() {
        val purchase = StandInStore.addPurchaseForTest(sku, RuntimeEnvironment.getApplication().packageName)
        // Returns [requests sent, ok calls, failed calls] for a single verification.
        fun verify(api: TestPurchaseApi): List<Int> {
            var ok = 0
            var failed = 0
            // The final 2 allows two retries after the first request, so a server that keeps
            // failing sees 3 requests.
            PurchaseVerifier.verifyPurchase(api, "INITIAL_VERIFY", purchase, { ok++ }, { failed++ }, 2)
            idle()
            return listOf(api.requests.size, ok, failed)
        }

        val serverDown = TestPurchaseApi { Single.error(IOException("HTTP 503")) }
        assertEquals(listOf(3, 0, 1), verify(serverDown))
        // Each request carries the sku, the purchase token and the verify type, in that order.
        assertEquals(listOf(sku, purchase.purchaseToken, "INITIAL_VERIFY"), serverDown.requests[0])
        // The first request gets a 503 and the second is paid, so 2 requests are sent, ok=1 and
        // failed=0.
        assertEquals(listOf(2, 1, 0), verify(TestPurchaseApi { if (it == 1) Single.error(IOException("HTTP 503")) else TestPurchaseApi.paid() }))
        // A refusal or a missing network ends verification after the first request, with no retry.
        assertEquals(listOf(1, 0, 1), verify(TestPurchaseApi { TestPurchaseApi.refused() }))
        assertEquals(listOf(1, 0, 1), verify(TestPurchaseApi { Single.error(UnknownHostException("no network")) }))
    }

    @Test
    fun eachScenarioTakesTheRemoteConfigOfItsGroup() {
        // QUERY_RESTRICT reads group T1, whose switch is false and whose skus are ["x"].
        // RESULT_BLOCK gets no skus from this JSON and keeps SkuInfo.DEFAULT.skus.
        FirebaseRemoteConfig.getInstance().setValueForTest("subs_query_restrict",
            """{"T1":{"switch":false,"data":{"page":"A","skus":["x"]}},"T2":{"switch":true}}""")
        try {
            runBlocking { FetchSubscriptionConfig.fetch() }
            assertFalse(PurchaseScenario.QUERY_RESTRICT.isActive())
            assertEquals(listOf("x"), PurchaseScenario.QUERY_RESTRICT.config.skus)
            assertEquals(SkuInfo.DEFAULT.skus, PurchaseScenario.RESULT_BLOCK.config.skus)
        } finally {
            // The value is cleared again so that other tests fetch without it.
            FirebaseRemoteConfig.getInstance().setValueForTest("subs_query_restrict", null)
        }
    }
}
