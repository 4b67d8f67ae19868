// Stand-in for Play Billing 1.x; see BillingClient.
package com.android.billingclient.api;

/**
 * The builder ignores the sku and type here, unlike Play Billing, which keeps them.
 */
public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
