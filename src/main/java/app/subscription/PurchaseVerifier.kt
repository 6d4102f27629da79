/*
 * Checks a billing purchase with the server through PurchaseApi, retrying most failures until a
 * count runs out. The request runs on the io scheduler, and the result reaches one of the two
 * callbacks on the main thread.
 */
package app.subscription

import android.annotation.SuppressLint
import com.android.billingclient.api.Purchase
import com.evlazo.common.PrefsUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.net.UnknownHostException

object PurchaseVerifier {
    @SuppressLint("CheckResult")
    fun verifyPurchase(
        api: PurchaseApi,
        verifyType: String,
        purchase: Purchase?,
        onSuccess: (data: SubscriptionModel) -> Unit,
        onFailed: () -> Unit,
        retryCount: Int
    ) {
        // Each retry passes retryCount - 1, so a start of 2 allows three requests, and the call
        // with -1 fails without a request.
        if (retryCount < 0) {
            onFailed()
            return
        }
        // Takes the first id in the productIds array, or else the single productId; a null
        // purchase, or one with neither field, fails below with no request.
        val sku = purchase?.let {
            val productIds = arrayListOf<String>()
            val json = JSONObject(it.originalJson)
            if (json.has("productIds")) {
                val origin = json.optJSONArray("productIds")
                if (origin != null) {
                    for (i in 0 until origin.length()) {
                        val productId = origin.optString(i)
                        productIds.add(productId)
                    }
                }
            } else if (json.has("productId")) {
                val productId = json.optString("productId")
                productIds.add(productId)
            }
            productIds.getOrNull(0)
        }
        val token = purchase?.purchaseToken
        if (sku == null || token == null) {
            onFailed()
            return
        }
        val appsflyerId = PrefsUtils.getStringPref("appsflyer_id", "") ?: ""
        // Verifies again with one retry less
        val retry = {
            verifyPurchase(api, verifyType, purchase, onSuccess, onFailed, retryCount - 1)
        }
        api.verifyGooglePurchase(sku, token, verifyType, appsflyerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    if (data.isSuccess() && data.data != null) {
                        onSuccess(data.data!!)
                    } else if (data.code == 1002) {
                        // Code 1002 fails without retrying, while any other unsuccessful or empty
                        // reply retries below.
                        onFailed()
                    } else {
                        retry()
                    }
                },
                { err ->
                    if (err !is UnknownHostException) {
                        // An UnknownHostException fails at once without using the remaining
                        // retries; any other error retries.
                        retry()
                    } else {
                        onFailed()
                    }
                })
    }

}
