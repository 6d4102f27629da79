package app.subscription

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

object BillingUtils {

    fun BillingClient.connectWithRetry(
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        retryCount: Int
    ) {
        // A negative count, or a client already ready, returns without connecting or calling either
        // callback.
        if (retryCount < 0 || isReady) return

        val listener =
            app.subscription.BillingRetryListener(onConnected, onDisconnected, retryCount, this)
        startConnection(listener)
    }

    fun BillingResult.isResultOk(): Boolean {
        // Only a value of 0 counts as success.
        return responseCode == BillingClient.BillingResponseCode.OK
    }
}
