// Stand-in for Play Billing 1.x (com.android.billingclient:billing), written for this project:
// there is no Play Store here, so billing is unavailable. Setup reports BILLING_UNAVAILABLE, nothing
// is owned, no price is found and no purchase flow starts. Only a test's own call to
// givePurchase hands the purchases listener a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public final class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers at once, on the calling thread, with BILLING_UNAVAILABLE; Play Billing binds to
        // the Play service and answers later.
        stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, null);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(BillingResponse.BILLING_UNAVAILABLE, purchaseToken);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /** For tests only: delivers purchases to the listener as a completed purchase flow would. */
    public void givePurchase(List<Purchase> purchases) {
        listener.onPurchasesUpdated(BillingResponse.OK, purchases);
    }
}
