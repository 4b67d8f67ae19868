/*
 * Pairs a product's sku and kind with its price. period, hasFreeTrial, trialDays and discount are
 * left mutable, to be set after construction.
 */
package com.welvelix.license.billing.model;

/**
 * A product with its Play price, as the upgrade screen lists it.
 */
public final class ProductInfo {

    /**
     * Plain int constants rather than an enum; the type field holds one of them.
     */
    public static final class SubscriptionType {
        public static final int IN_APP = 1;
        public static final int SUBS = 2;
    }

    public static final class PriceInfo {
        public String currencyCode;
        public double price;
    }

    public final int type;
    public final PriceInfo priceInfo;
    public final String sku;
    public BillingPeriod period;
    public boolean hasFreeTrial;
    public int trialDays;
    public double discount;

    public ProductInfo(int type, PriceInfo priceInfo, String sku) {
        this.type = type;
        this.priceInfo = priceInfo;
        this.sku = sku;
    }
}
