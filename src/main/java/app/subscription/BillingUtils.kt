package app.subscription

import com.android.billingclient.api.BillingResult

object BillingUtils {

    fun p.c_2.connectWithRetry(
        onConnected: () -> Unit,
        onDisconnected: () -> Unit,
        retryCount: Int
    ) {
        // A negative count, or a() returning true, returns without connecting or calling either
        // callback.
        if (retryCount < 0 || a()) return

        val listener =
            app.subscription.BillingRetryListener(onConnected, onDisconnected, retryCount, this)
        d(listener)
    }

    fun BillingResult.isResultOk(): Boolean {
        // Only a value of 0 counts as success.
        return a == 0
    }
}
