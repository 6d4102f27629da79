// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (see StandInStore).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
