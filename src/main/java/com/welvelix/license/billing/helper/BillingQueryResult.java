/*
 * Pairs the two purchase lists from a billing query, in-app and subscription, in one holder; the
 * fields are final, but the lists are stored as passed.
 */
package com.welvelix.license.billing.helper;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases the user owns, in-app and subscriptions.
 */
public final class BillingQueryResult {
    public final List<Purchase> inAppPurchases;
    public final List<Purchase> subsPurchases;

    public BillingQueryResult(List<Purchase> inAppPurchases, List<Purchase> subsPurchases) {
        this.inAppPurchases = inAppPurchases;
        this.subsPurchases = subsPurchases;
    }
}
