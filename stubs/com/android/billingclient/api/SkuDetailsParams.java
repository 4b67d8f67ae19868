// Stand-in for Play Billing 1.x; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * The builder ignores the sku list and type here, unlike Play Billing, which keeps them.
 */
public class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
