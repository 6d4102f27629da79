/*
 * Handles connection events for connectWithRetry. A finished setup reports success or failure to
 * the caller at once. A lost service connection starts another connection attempt until the retry
 * budget runs out.
 */
package app.subscription

import app.subscription.BillingUtils.connectWithRetry
import app.subscription.BillingUtils.isResultOk
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingRetryListener(
    private val onConnected: () -> Unit,
    val onDisconnected: () -> Unit,
    private val retryCount: Int,
    private val billingClient: BillingClient
) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        // A setup that fails is not retried; only a dropped service connection leads to another
        // attempt.
        if (result.isResultOk()) {
            onConnected()
        } else {
            onDisconnected()
        }
    }

    override fun onBillingServiceDisconnected() {
        // retryCount counts the attempts left, including this one. Starting from 3, a drop
        // reconnects with 2, then with 1, and a drop at 1 calls onDisconnected.
        if (retryCount > 1) {
            billingClient.connectWithRetry(onConnected, onDisconnected, retryCount - 1)
        } else {
            onDisconnected()
        }
    }
}
