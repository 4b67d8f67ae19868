/*
 * Describes catalog products as a small hierarchy: BaseProductItem carries the sku and discount,
 * and each subclass reports its SkuType, in-app or subscription. Only subscriptions carry a
 * billing period and free-trial data.
 */
package com.welvelix.license.billing.model;

/**
 * A product of the catalog the app provides, before Play prices it.
 */
public final class ProductItem {

    public enum SkuType {
        IN_APP,
        SUBS
    }

    public abstract static class BaseProductItem {
        public final String skuId;
        /** Fraction off the original price, 0 when none. */
        public final double discount;

        /**
         * Package-private, so only classes in this package can extend it.
         */
        BaseProductItem(String skuId, double discount) {
            this.skuId = skuId;
            this.discount = discount;
        }

        public abstract SkuType getSkuType();
    }

    public static final class InAppProductItem extends BaseProductItem {
        public InAppProductItem(String skuId, double discount) {
            super(skuId, discount);
        }

        @Override
        public SkuType getSkuType() {
            return SkuType.IN_APP;
        }
    }

    public static final class SubscriptionProductItem extends BaseProductItem {
        public final BillingPeriod period;
        /**
         * Left mutable and unset by the constructor, so they stay false and 0 until a caller
         * assigns them.
         */
        public boolean supportFreeTrial;
        public int freeTrialDays;

        public SubscriptionProductItem(String skuId, BillingPeriod period, double discount) {
            super(skuId, discount);
            this.period = period;
        }

        @Override
        public SkuType getSkuType() {
            return SkuType.SUBS;
        }
    }
}
