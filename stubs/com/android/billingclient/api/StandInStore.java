// Stand-in for the Google Play Store behind BillingClient (the Play Billing service can't be had
// here). It answers unpaid: it knows a small catalogue of subscriptions of its own (title, price,
// periods) and no purchase exists; a buy flow ends USER_CANCELED. Only a test's own call,
// addPurchaseForTest, makes a purchase: the next buy flow for that SKU ends with it, and it is then
// owned (queryPurchasesAsync lists it) until acknowledged or reset. Answers come on the main thread.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {

    /** The store's own subscriptions: id, title, price in micros of USD, period, free trial. */
    private static final List<String[]> CATALOGUE = Arrays.asList(
            new String[]{"0_week_id_1_202203_answered", "VIP weekly", "1990000", "P1W", ""},
            new String[]{"7_month_id_3_202203_answered", "VIP monthly", "9990000", "P1M", "P1W"});

    /** Purchases by token (JSON as the Play Store gives it). */
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private static int droppedConnections;
    private static int orders;

    interface Connection {
        void set(boolean connected);
    }

    private StandInStore() {
    }

    /** Test hook: the user has paid for sku; the next buy flow of it ends with this purchase. */
    public static synchronized Purchase addPurchaseForTest(String sku, String packageName) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orders))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + orders + "-" + sku)
                    .put("autoRenewing", true)
                    .put("acknowledged", false)
                    .put("delivered", false);
            purchases.put(json.getString("purchaseToken"), json);
            return toPurchase(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the next count connection attempts end with a service disconnect. */
    public static synchronized void dropConnectionsForTest(int count) {
        droppedConnections = count;
    }

    /** Test hook: forgets every purchase and dropped connection. */
    public static synchronized void resetForTest() {
        purchases.clear();
        droppedConnections = 0;
    }

    static synchronized void connect(BillingClientStateListener listener, Connection connection) {
        boolean dropped = droppedConnections > 0;
        if (dropped) {
            droppedConnections--;
        }
        post(() -> {
            connection.set(!dropped);
            if (dropped) {
                listener.onBillingServiceDisconnected();
            } else {
                listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK, ""));
            }
        });
    }

    static void querySkuDetails(boolean ready, SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] item = find(sku);
            if (item != null && BillingClient.SkuType.SUBS.equals(params.getSkuType())) {
                details.add(skuDetails(item));
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK, ""), details));
    }

    static synchronized BillingResult buy(boolean ready, String packageName, SkuDetails sku, PurchasesUpdatedListener listener) {
        if (!ready) {
            BillingResult result = disconnected();
            post(() -> listener.onPurchasesUpdated(result, null));
            return result;
        }
        if (find(sku.getSku()) == null) {
            BillingResult result = result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
            post(() -> listener.onPurchasesUpdated(result, null));
            return result;
        }
        JSONObject paid = null;
        for (JSONObject json : purchases.values()) {
            if (json.optString("productId").equals(sku.getSku()) && !json.optBoolean("delivered")) {
                paid = json;
            }
        }
        if (paid == null) {
            // Nobody pays here: the user leaves the Play sheet without buying.
            post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled."), null));
        } else {
            try {
                paid.put("delivered", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            List<Purchase> bought = Arrays.asList(toPurchase(paid));
            post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""), bought));
        }
        return result(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized void acknowledge(boolean ready, String token, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        JSONObject json = purchases.get(token);
        if (!ready) {
            result = disconnected();
        } else if (json == null) {
            result = result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Purchase not found.");
        } else {
            try {
                json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = result(BillingClient.BillingResponseCode.OK, "");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    static synchronized void queryPurchases(boolean ready, String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        if (BillingClient.SkuType.SUBS.equals(skuType)) {
            for (JSONObject json : purchases.values()) {
                owned.add(toPurchase(json));
            }
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK, ""), owned));
    }

    private static String[] find(String sku) {
        for (String[] item : CATALOGUE) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    private static SkuDetails skuDetails(String[] item) {
        try {
            long micros = Long.parseLong(item[2]);
            JSONObject json = new JSONObject()
                    .put("productId", item[0])
                    .put("type", BillingClient.SkuType.SUBS)
                    .put("title", item[1])
                    .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "USD")
                    .put("subscriptionPeriod", item[3])
                    .put("freeTrialPeriod", item[4]);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("delivered");
            // Every purchase carries an empty signature, whereas Play signs the purchase JSON with
            // the app's licence key.
            return new Purchase(copy.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
