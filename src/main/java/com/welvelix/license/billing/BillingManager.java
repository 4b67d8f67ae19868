/*
 * Wraps the Play Billing client for price queries, owned-purchase queries and purchase results.
 * The constructor builds the client with the purchase listener, and start() begins the connection.
 * Requests made before setup completes are parked in the pending fields. BillingSetupListener then
 * replays them on success or reports an error on failure. Price queries run as a chain of
 * asynchronous sku-detail queries, in-app first and subscriptions second, and end in one map from
 * sku to price. Purchase results reach purchaseCallback once each, after signature verification,
 * and the callback is then cleared.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.common.ThLogger;
import com.welvelix.license.billing.helper.BillingQueryResult;
import com.welvelix.license.billing.helper.SignatureVerifier;
import com.welvelix.license.billing.model.ProductInfo;
import com.welvelix.license.billing.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingManager {
    public static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2E0E0D27300902150003083A15"));

    public Context appContext;
    public BillingClient billingClient;
    private SignatureVerifier signatureVerifier;

    /**
     * Written by start() and the setup listener, and read by queryOwnedPurchases to decide whether
     * to fail, park or run a query.
     */
    public volatile ConnectionState state = ConnectionState.Inited;
    /**
     * A parked single-sku price request. It is replayed on setup success only when both pendingSku
     * and pendingSingleQuery are set.
     */
    String pendingSku;
    int pendingSkuType;
    SingleProductQuery pendingSingleQuery;
    /**
     * A parked multi-product price request. It is replayed on setup success only when both this
     * list and multiQueryCallback are set.
     */
    public List<ProductItem.BaseProductItem> pendingProducts;
    public PriceQueryCallback multiQueryCallback;
    /**
     * Holds one owned-purchase query parked before setup finishes. A second early call replaces
     * the first.
     */
    public OwnedPurchasesCallback pendingQueryCallback;
    /**
     * A consume to start once setup succeeds. It needs both the purchase and pendingConsume to be
     * set.
     */
    Purchase pendingPurchase;
    PendingConsume pendingConsume;

    public String developerPayload;
    /**
     * One-shot receiver of the next purchase result. The purchase listener nulls it after any
     * outcome.
     */
    public PurchaseCallback purchaseCallback;

    /**
     * Resets all three fields together so the replay condition in the setup listener no longer
     * holds.
     */
    public final void clearPendingSku() {
        pendingSku = null;
        pendingSkuType = 0;
        pendingSingleQuery = null;
    }

    public final void clearPendingPurchase() {
        pendingPurchase = null;
        pendingConsume = null;
    }

    public interface OwnedPurchasesCallback {
        void onResult(BillingQueryResult result);

        void onError(BillingError error);
    }

    public interface PriceQueryCallback {
        void onPricesLoaded(Map<String, ProductInfo.PriceInfo> priceInfoMap);

        void onError(BillingError error);
    }

    public interface PurchaseCallback {
        void onPurchased(Purchase purchase);

        void onError(int errorCode);
    }

    public interface PendingConsume {

    }

    public interface SingleProductQuery {
    }

    /**
     * Setup failure codes map as follows: 3 becomes BillingUnavailable, 2 becomes
     * ServiceUnavailable, and any other code becomes Misc.
     */
    public enum BillingError {
        ServiceUnavailable,
        BillingUnavailable,
        Misc
    }

    /**
     * start() moves Inited to SettingUp, and the setup listener moves SettingUp to SetupSucceeded
     * or SetupFailed. queryOwnedPurchases fails at once in SetupFailed or Disposed.
     */
    public enum ConnectionState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed
    }

    /**
     * Only the application context is kept, for both the client and the signature verifier.
     * developerPass is stored as the developer payload. No connection is made until start() is
     * called.
     */
    public BillingManager(Context context, String encodeBase64PublicKey, String developerPass) {
        appContext = context.getApplicationContext();
        this.signatureVerifier = new SignatureVerifier(context.getApplicationContext(), encodeBase64PublicKey);
        BillingClient.Builder builder = BillingClient.newBuilder(appContext);

        // The purchase listener must be set before build, which rejects a missing context or
        // listener.
        builder.setListener(this.purchaseUpdatesListener);

        this.billingClient = builder.build();

        this.state = ConnectionState.Inited;

        this.developerPayload = developerPass;
    }

    /**
     * Connects to Play billing; setup moves the state on and replays the requests made meanwhile.
     */
    public final void start() {
        // The state is set before connecting so that queries issued while the connection is
        // pending are parked rather than run.
        state = ConnectionState.SettingUp;
        billingClient.startConnection(new BillingSetupListener(this));
    }

    /**
     * Queries prices of products.
     *
     * @param products specifies the products which need to be queried.
     * @param callback the callback is to return the price map if successfully queried, otherwise error information.
     */
    public final void queryPrices(final List<ProductItem.BaseProductItem> products, final PriceQueryCallback callback) {
        // Products with SkuType.IN_APP go to the in-app list, and every other type goes to the
        // subscription list.
        List<String> skuListInApp = new ArrayList<>();
        List<String> skuListSub = new ArrayList<>();

        for (ProductItem.BaseProductItem p : products) {
            if (p.getSkuType() == ProductItem.SkuType.IN_APP) {
                skuListInApp.add(p.skuId);
            }
            else {
                skuListSub.add(p.skuId);
            }
        }

        List<SkuDetailsParams> skuDetailParamList = new ArrayList<>();
        ArrayList<SkuDetails> skuDetailsResultList = new ArrayList<>();

        SkuDetailsParams.Builder inAppParamsBuilder = SkuDetailsParams.newBuilder();
        inAppParamsBuilder.setSkusList(skuListInApp).setType("inapp");

        SkuDetailsParams inAppParams = inAppParamsBuilder.build();

        SkuDetailsParams.Builder subsParamsBuilder = SkuDetailsParams.newBuilder();
        subsParamsBuilder.setSkusList(skuListSub).setType("subs");

        SkuDetailsParams subsParams = subsParamsBuilder.build();

        // Only the subscription params are queued. The in-app params start the chain, so the
        // queries run in-app first, then subscriptions.
        skuDetailParamList.add(subsParams);

        querySkuDetailsRecursive(inAppParams, skuDetailParamList, skuDetailsResultList, callback);
    }

    /**
     * Issues one asynchronous query per params. Each successful response appends its details and
     * pops the next params from the front of remainingParams, which is shared and changed along
     * the chain. When none remain, the price map is built from all gathered details. The first
     * non-zero response ends the chain with Misc, so the callback fires once either way.
     */
    private void querySkuDetailsRecursive(SkuDetailsParams skuDetailParams, final List<SkuDetailsParams> remainingParams, final List<SkuDetails> skuDetailsResultList, final PriceQueryCallback callback) {
        final Map<String, ProductInfo.PriceInfo> priceMap = new HashMap<>();

        BillingClient client = this.billingClient;
        if (client == null) {
            callback.onError(BillingError.Misc);
            return;
        }

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {

                @Override
                public final void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skuDetailsList) {

                    // A response code of 0 means the query succeeded.
                    if (responseCode != 0) {
                        callback.onError(BillingError.Misc);
                        return;
                    }

                    logger.debug("skuDetailsList :" + skuDetailsList.toString());

                    skuDetailsResultList.addAll(skuDetailsList);

                    if (remainingParams.size() > 0) {
                        SkuDetailsParams skuDetailParams = remainingParams.get(0);
                        remainingParams.remove(0);
                        querySkuDetailsRecursive(skuDetailParams, remainingParams, skuDetailsResultList, callback);
                    }
                    else {
                        logger.debug("Get IAB SkuDetailInfos count: " + skuDetailsResultList.size());

                        for (SkuDetails skuDetail : skuDetailsResultList) {

                            ProductInfo.PriceInfo priceInfo = new ProductInfo.PriceInfo();
                            priceInfo.currencyCode = skuDetail.getPriceCurrencyCode();
                            // Prices arrive in micros. For example, 4990000 / 1000000.0 gives
                            // 4.99.
                            priceInfo.price = skuDetail.getPriceAmountMicros() / 1000000.0d;

                            // Details with an empty sku are skipped, and a repeated sku overwrites
                            // its earlier entry.
                            if (!TextUtils.isEmpty(skuDetail.getSku())) {
                                priceMap.put(skuDetail.getSku(), priceInfo);
                            }
                        }

                        callback.onPricesLoaded(priceMap);
                    }
                }
            };

        client.querySkuDetailsAsync(skuDetailParams, skuDetailsResponseListener);
    }

    /**
     * Queries the purchases of in-app products and subscriptions, or defers the query until setup has completed.
     *
     * @param callback the callback which receives the queried purchases, otherwise error information.
     */
    public final void queryOwnedPurchases(final OwnedPurchasesCallback callback) {
        if (state == ConnectionState.SetupFailed || state == ConnectionState.Disposed) {
            logger.error("queryPrice failed, mIabClientState: " + state);
            callback.onError(BillingError.Misc);
            return;
        }

        // A parked query runs through deliverOwnedPurchases on setup success, or gets the mapped
        // error on failure.
        if (state == ConnectionState.Inited || state == ConnectionState.SettingUp) {
            logger.debug("IabHelper is not setup, do query after setup complete");
            pendingQueryCallback = callback;
            return;
        }

        if (state == ConnectionState.SetupSucceeded) {
            deliverOwnedPurchases(callback);
        }
    }

    /**
     * Queries in-app purchases, then subscriptions, synchronously. A non-zero code or a null list
     * leaves that side empty rather than raising an error, so with a client present the callback
     * always gets onResult.
     */
    final void deliverOwnedPurchases(final OwnedPurchasesCallback callback) {
        BillingClient client = this.billingClient;
        if (client == null) {
            callback.onError(BillingError.Misc);
            return;
        }

        List<Purchase> inAppPurchases = new ArrayList<>();
        Purchase.PurchasesResult inAppResult = client.queryPurchases("inapp");
        if (inAppResult.getResponseCode() == 0 && inAppResult.getPurchasesList() != null) {
            inAppPurchases = inAppResult.getPurchasesList();
        }

        List<Purchase> subsPurchases = new ArrayList<>();
        Purchase.PurchasesResult subsResult = client.queryPurchases("subs");
        if (subsResult.getResponseCode() == 0 && subsResult.getPurchasesList() != null) {
            subsPurchases = subsResult.getPurchasesList();
        }

        BillingQueryResult result = new BillingQueryResult(inAppPurchases, subsPurchases);
        callback.onResult(result);
    }

    /**
     * Receives purchase results from the client. Only the first purchase in the list is
     * considered, and its original JSON is checked against its signature before onPurchased is
     * called.
     */
    private PurchasesUpdatedListener purchaseUpdatesListener = new PurchasesUpdatedListener() {

        @Override
        public final void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            logger.debug("PurchasesUpdatedListener responseCode: " + responseCode);

            // A non-zero code or a missing list is passed through to onError unchanged.
            if (responseCode != 0 || purchases == null) {
                if (purchaseCallback != null) {
                    purchaseCallback.onError(responseCode);
                    purchaseCallback = null;
                }

                return;
            }
            Purchase purchase = null;

            int purchaseCount = purchases.size();
            if (purchaseCount > 0) {
                purchase = purchases.get(0);
            }

            if (purchaseCallback != null) {

                if (purchase != null) {
                    if (signatureVerifier.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {

                        purchaseCallback.onPurchased(purchase);

                    } else {
                        logger.error("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                        // The code is 0 at this point, so a bad signature is reported as
                        // onError(0).
                        purchaseCallback.onError(responseCode);
                    }
                }
                else {
                    // An empty purchase list is reported with the fixed code 6.
                    purchaseCallback.onError(6);
                }

                // Clearing the callback after any outcome keeps a later update from reaching a
                // stale receiver.
                purchaseCallback = null;
            }
        }
    };

    /**
     * Handles the response to a single-sku query made by queryIapProductPrice. On code 0 it takes
     * the first returned detail and builds its price info.
     */
    static final class SingleSkuDetailsListener implements SkuDetailsResponseListener {

        final BillingManager manager;
        final SingleProductQuery query;
        final String sku;
        final int skuType;

        SingleSkuDetailsListener(BillingManager manager, SingleProductQuery query, String sku, int skuType) {
            this.manager = manager;
            this.query = query;
            this.sku = sku;
            this.skuType = skuType;
        }

        @Override
        public final void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skuDetailsList) {
            logger.debug("skuDetailsList :" + skuDetailsList.toString());

            SkuDetails skuDetail = null;
            if (responseCode == 0 && skuDetailsList.size() > 0) {
                skuDetail = skuDetailsList.get(0);
            }

            if (skuDetail == null) {
                BillingError error = BillingError.Misc;
            }
            else {
                logger.debug("Get InAppBilling SkuDetailInfo: " + skuDetail.toString());

                ProductInfo.PriceInfo priceInfo = new ProductInfo.PriceInfo();
                priceInfo.currencyCode = skuDetail.getPriceCurrencyCode();
                priceInfo.price = skuDetail.getPriceAmountMicros() / 1000000L;
            }
        }
    }

    /**
     * Carries the manager, the pending consume and the purchase for a consume started by the setup
     * listener.
     */
    static final class ConsumeListener implements ConsumeResponseListener {

        final BillingManager manager;
        final PendingConsume pendingConsume;
        final Purchase purchase;

        ConsumeListener(BillingManager manager, final PendingConsume pendingConsume, Purchase purchase) {
            this.manager = manager;
            this.pendingConsume = pendingConsume;
            this.purchase = purchase;
        }

        @Override
        public final void onConsumeResponse(int responseCode, String purchaseToken) {
            // The consume result is not handled.
        }
    }

    /**
     * Receives the connection result. On failure it sets SetupFailed and gives the mapped error to
     * any parked owned-purchase query. On success it sets SetupSucceeded and replays the parked
     * requests in this order: single price, multiple prices, owned purchases, consume.
     */
    public static final class BillingSetupListener implements BillingClientStateListener {

        final BillingManager manager;

        public BillingSetupListener(BillingManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onBillingSetupFinished(int responseCode) {
            logger.info("Setup finished.");

            if (responseCode != 0) {
                logger.error("Problem setting up in-app billing: " + responseCode);
                manager.state = ConnectionState.SetupFailed;

                BillingError error = BillingError.Misc;
                if (responseCode == 3) {
                    error = BillingError.BillingUnavailable;
                } else if (responseCode == 2) {
                    error = BillingError.ServiceUnavailable;
                }
                if (manager.pendingSku != null && manager.pendingSingleQuery != null) {
                    SingleProductQuery query = manager.pendingSingleQuery;
                }

                if (manager.pendingQueryCallback != null) {
                    manager.pendingQueryCallback.onError(error);
                }

                return;
            }

            BillingClient client = manager.billingClient;
            // With no client, the state is left as it was and nothing is replayed.
            if (client == null) {
                return;
            }
            else {
                // The state is set before the replays so that calls made from here on run directly
                // instead of being parked again.
                manager.state = ConnectionState.SetupSucceeded;
            }

            if (manager.pendingSku != null && manager.pendingSingleQuery != null) {
                logger.debug("To Query Single Iab Product Price");

                manager.queryIapProductPrice(manager.pendingSku, manager.pendingSkuType, manager.pendingSingleQuery);

                // Cleared after the replay so that a later setup does not repeat it.
                manager.clearPendingSku();
            }

            if (manager.pendingProducts != null && manager.multiQueryCallback != null) {
                logger.debug("To Query Multiple Iab Products Price");

                manager.queryPrices(manager.pendingProducts, manager.multiQueryCallback);
            }

            if (manager.pendingQueryCallback != null) {
                manager.deliverOwnedPurchases(manager.pendingQueryCallback);
                manager.pendingQueryCallback = null;
            }


            if (manager.pendingPurchase != null && manager.pendingConsume != null) {

                ConsumeListener listener = new ConsumeListener(manager, manager.pendingConsume, manager.pendingPurchase);
                // The consume is identified by the purchase token.
                manager.billingClient.consumeAsync(manager.pendingPurchase.getPurchaseToken(), listener);

                manager.clearPendingPurchase();
            }
        }

        @Override
        public final void onBillingServiceDisconnected() {
            // A disconnect is only logged, and the state is not changed.
            logger.debug("The BillingService is Disconnected.");
        }
    }

    /**
     * Builds a one-sku query, typed subs when skuType equals ProductInfo.SubscriptionType.SUBS and
     * inapp otherwise. SingleSkuDetailsListener handles the response.
     */
    private void queryIapProductPrice(final String sku, final int skuType, final SingleProductQuery query) {

        if (billingClient == null) {
            BillingError error = BillingError.Misc;
            return;
        }

        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);

        String skuTypeToQuery = "inapp";
        if (skuType == ProductInfo.SubscriptionType.SUBS) {
            skuTypeToQuery = "subs";
        }

        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList).setType(skuTypeToQuery);
        SkuDetailsParams params = paramsBuilder.build();
        billingClient.querySkuDetailsAsync(params, new SingleSkuDetailsListener(this, query, sku, skuType));
    }
}
