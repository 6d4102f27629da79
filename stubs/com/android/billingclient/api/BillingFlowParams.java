// Stand-in for Google Play Billing's BillingFlowParams (see StandInStore): the SKUs of one buy flow.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<SkuDetails> skuDetailsList;

    private BillingFlowParams(List<SkuDetails> skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
    }

    List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<SkuDetails> skuDetailsList;

        public Builder setSkuDetailsList(List<SkuDetails> skuDetailsList) {
            this.skuDetailsList = new ArrayList<>(skuDetailsList);
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            if (skuDetailsList.contains(null)) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
            return new BillingFlowParams(skuDetailsList);
        }
    }
}
