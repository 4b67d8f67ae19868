/*
 * Runs the license upgrade screen. It loads the items sold for a promotion, joins them with store
 * prices, starts the Play billing flow, and restores purchases the user already owns, then updates
 * the stored license and tells the view what to show. onViewAttached builds the billing manager,
 * license manager, purchase controller and the Handler that every later call uses, so it must run
 * before any other method; onViewDetached shuts the billing connection down. Prices flow from
 * catalog JSON to a SKU map, then a price query, a ProductInfo list, the view, and possibly a
 * silent restore. An owned in-app item grants a lifetime license at once, while a subscription is
 * saved, tracked and checked by a background query before the license changes.
 */
package com.welvelix.license.ui.presenter;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.AnalyticsManager.ParamsBuilder;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.util.DeviceUtils;
import com.welvelix.license.R;
import com.welvelix.license.billing.BillingManager;
import com.welvelix.license.billing.LicenseManager;
import com.welvelix.license.billing.LicenseProvider;
import com.welvelix.license.billing.PurchaseController;
import com.welvelix.license.billing.model.BillingPeriod;
import com.welvelix.license.billing.model.InAppOrder;
import com.welvelix.license.billing.model.license.LicenseInfo;
import com.welvelix.license.billing.model.license.LifetimeLicenseInfo;
import com.welvelix.license.billing.model.license.SubscriptionLicenseInfo;
import com.welvelix.license.billing.model.LicenseSourceType;
import com.welvelix.license.billing.model.LicenseStatus;
import com.welvelix.license.billing.model.LicenseType;
import com.welvelix.license.billing.model.PayMethod;
import com.welvelix.license.billing.model.ProductCatalog;
import com.welvelix.license.billing.model.ProductInfo;
import com.welvelix.license.billing.model.ProductItem;
import com.welvelix.license.billing.helper.BillingQueryResult;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for LicenseUpgradeContract. Most callbacks read the view field again when they fire
 * and stop if it is null, because billing and query results can arrive after the screen has gone.
 */
public class LicenseUpgradePresenter extends BasePresenter<LicenseUpgradeContract.View> implements LicenseUpgradeContract.Presenter {

    /**
     * Keys into the provider's upgrade-options map. loadItemsByPromotion passes the chosen value
     * to get(), and the string it returns is parsed as the product catalog for that promotion.
     */
    public enum PromotionType {
        ALL,
        PROMOTION,
        CHRISTMAS, SPRING_FESTIVAL
    }

    static final ThLogger LOG = ThLogger.forTag("LicenseUpgradePresenter");
    /**
     * Created in onViewAttached with the no-argument constructor, so it is bound to the looper of
     * the thread that attached the view. Error reporting and the delayed hiding of progress
     * dialogs are posted through it.
     */
    Handler handler;

    /**
     * Holds the pending order, the backup order strings kept in its profile, and the tracked flag.
     * Purchase, verify and restore paths all write to it in the same order: backup string, pending
     * order, tracked flag, trackPurchase.
     */
    PurchaseController purchaseStorage;
    LicenseManager licenseManager;

    /**
     * Replaced on every onViewAttached. loadItemsByPromotion reads its state field to choose
     * between querying now, queuing, or failing. startPurchase sets its purchaseCallback before
     * launching a flow and uses its billingClient to launch it.
     */
    private BillingManager iabHelper;

    /**
     * Gets the managers through getInstance with the view's context, builds a new BillingManager
     * and starts it, then creates the Handler. Nothing else in the presenter works until this has
     * run, because every other method dereferences these fields.
     */
    @Override
    public final void onViewAttached(LicenseUpgradeContract.View view) {
        this.licenseManager = LicenseManager.getInstance(view.getContext());
        this.purchaseStorage = PurchaseController.getInstance(view.getContext());
        // Both configs come from LicenseProvider when a provider is registered. Otherwise both
        // arguments are null, and BillingManager is built without an IAB or region config.
        this.iabHelper = new BillingManager(view.getContext(),
                !LicenseProvider.hasProvider() ? null : LicenseProvider.provider.getIabConfig(),
                LicenseProvider.hasProvider() ? LicenseProvider.provider.getRegionConfig() : null);
        // Starting the connection here means that a later loadItemsByPromotion finds the manager
        // set up or still setting up. If setup is still running, the price query is parked on the
        // manager rather than run.
        this.iabHelper.start();
        this.handler = new Handler();
    }

    /**
     * Tears down the billing manager field by field. It ends the client connection, marks the
     * manager Disposed, and drops pending SKUs, the pending query callback and any pending
     * purchase. An exception from any step is logged and swallowed, so detaching does not throw
     * and any steps after the failing one are skipped.
     */
    @Override
    public final void onViewDetached() {
        try {
            BillingManager iabHelper = this.iabHelper;
            // endConnection runs only on a client that exists and reports ready. A client that
            // exists but is not ready keeps its reference here, and the state still becomes
            // Disposed below.
            if (iabHelper.billingClient != null && iabHelper.billingClient.isReady()) {
                iabHelper.billingClient.endConnection();
                iabHelper.billingClient = null;
            }
            // With state Disposed, any later loadItemsByPromotion on this presenter fails at once
            // with BillingError.Misc instead of queuing a query. Only a new onViewAttached creates
            // a fresh manager.
            iabHelper.state = BillingManager.ConnectionState.Disposed;
            iabHelper.clearPendingSku();
            iabHelper.pendingQueryCallback = null;
            iabHelper.clearPendingPurchase();
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Links catalog and price loading to the view. onItemsLoaded receives one ProductInfo per
     * distinct SKU in catalog order, plus the recommended index read unchanged from the catalog.
     * onError receives any failure from parsing, from an empty price map, or from billing.
     */
    interface SkuLoadCallback {
        void onItemsLoaded(List<ProductInfo> productInfoList, int recommendedIndex);

        void onError(Exception exception);
    }

    /**
     * Loads the items for one promotion. If the user already holds a valid license, the view is
     * told it is already Pro and no loading is shown. Otherwise loading is shown and the catalog
     * is parsed and checked; prices are then requested according to the billing manager state.
     * Every failure goes through the local callback, which hides loading and shows the load-failed
     * state.
     */
    @Override
    public final void loadItemsByPromotion(PromotionType promotionType) {
        final LicenseUpgradeContract.View view = this.view;
        if (view == null) {
            return;
        }
        // Uses a fresh getInstance lookup rather than the licenseManager field. A valid license
        // ends the call before showLoading, so no spinner is ever left on screen in that case.
        if (LicenseManager.getInstance(view.getContext()).hasValidLicense()) {
            view.onAlreadyPro();
            return;
        }
        view.showLoading();
        final SkuLoadCallback callback = new SkuLoadCallback() {
            @Override
            public final void onItemsLoaded(List<ProductInfo> iabProductInfos, int recommendedIndex) {
                LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.showItems(iabProductInfos, recommendedIndex);
            }

            @Override
            public final void onError(Exception exception) {
                // Sends the exception message as the failure reason in the iab_items_load_result
                // event, then posts the view update. Posting also defers the update when onError
                // is called synchronously from this method, as happens for a missing catalog,
                // empty items, or a failed or disposed billing state.
                LOG.error("load pab iab items sku failed, error ", exception);
                AnalyticsManager.getInstance().sendEvent("iab_items_load_result", new ParamsBuilder()
                        .put("result", "failure")
                        .put("reason", exception.getMessage()).params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        view.showItemsLoadFailed();
                    }
                });
            }
        };

        // With no provider registered, catalogJson is null and is still handed to
        // parseProductCatalog. A null catalog from the parser is reported as an
        // IllegalStateException through the callback.
        String catalogJson = !LicenseProvider.hasProvider() ? null : LicenseProvider.provider.getUpgradeOptions().get(promotionType);
        ProductCatalog catalog = PurchaseController.parseProductCatalog(catalogJson);
        if (catalog == null) {
            callback.onError(new IllegalStateException("iabItemInfoListSummary should not be null"));
            return;
        }

        final List<ProductItem.BaseProductItem> items = catalog.items;
        final int recommendedIndex = catalog.recommendedIndex;
        // A catalog with a null or empty item list is rejected before any billing call, so the
        // store is never queried for zero SKUs.
        if (items == null || items.isEmpty()) {
            callback.onError(new IllegalStateException("iab product info list should not be empty"));
            return;
        }

        // LinkedHashMap keyed by skuId keeps catalog order for the list shown to the user. If two
        // items share a skuId, the later item replaces the earlier one but keeps the first
        // position. For items A(sku1), B(sku2), C(sku1), the map holds sku1→C and then sku2→B.
        final Map<String, ProductItem.BaseProductItem> itemsBySku = new LinkedHashMap<>();
        for (ProductItem.BaseProductItem baseProductItem : items) {
            itemsBySku.put(baseProductItem.skuId, baseProductItem);
        }

        // Receives store prices keyed by SKU. On success it builds the display list, hands it to
        // the view, and may start a silent restore. A billing error becomes an Exception whose
        // message names the error.
        BillingManager.PriceQueryCallback iabProductQueryCallback = new BillingManager.PriceQueryCallback() {
            @Override
            public final void onPricesLoaded(Map<String, ProductInfo.PriceInfo> skuPriceInfos) {

                // An empty price map counts as a load failure even when the catalog listed items,
                // so the view shows the failed state rather than items without prices.
                if (skuPriceInfos.size() == 0) {
                    callback.onError(new Exception("empty sku PriceInfos"));
                    return;
                }

                // Builds one ProductInfo per map entry in insertion order. skuPriceInfos.get
                // returns null for a SKU the store did not price, and that null is passed straight
                // into the ProductInfo constructor.
                List<ProductInfo> iabProductInfos = new ArrayList<>();
                for (Map.Entry<String, ProductItem.BaseProductItem> productItemEntry : itemsBySku.entrySet()) {
                    String iabItemSKU = productItemEntry.getKey();
                    ProductItem.BaseProductItem productItem = productItemEntry.getValue();

                    ProductInfo productInfo = null;
                    // Subscriptions take their billing period from the catalog item. Trial days
                    // are copied only when supportFreeTrial is set, so hasFreeTrial and trialDays
                    // otherwise keep whatever the constructor gave them.
                    if (productItem instanceof ProductItem.SubscriptionProductItem) {
                        productInfo = new ProductInfo(ProductInfo.SubscriptionType.SUBS, skuPriceInfos.get(iabItemSKU), iabItemSKU);
                        ProductItem.SubscriptionProductItem subscriptionProductItem = (ProductItem.SubscriptionProductItem) productItem;
                        productInfo.period = subscriptionProductItem.period;
                        if (subscriptionProductItem.supportFreeTrial) {
                            productInfo.hasFreeTrial = true;
                            productInfo.trialDays = subscriptionProductItem.freeTrialDays;
                        }
                    } else if (productItem instanceof ProductItem.InAppProductItem) {
                        // One-time items get a zero-length period with unit NONE, which separates
                        // them from subscription periods in the ProductInfo list.
                        productInfo = new ProductInfo(ProductInfo.SubscriptionType.IN_APP, skuPriceInfos.get(iabItemSKU), iabItemSKU);
                        productInfo.period = new BillingPeriod(0, BillingPeriod.PeriodUnit.NONE);
                    }

                    // Values at or below 0.001 are treated as no discount. A discount of 0.0005
                    // leaves productInfo.discount as constructed, while 0.2 is copied.
                    if (productInfo != null && productItem.discount > 0.001) {
                        productInfo.discount = productItem.discount;
                    }
                    // An item that is neither a subscription nor an in-app item leaves productInfo
                    // null, and that null entry is still added to the list.
                    iabProductInfos.add(productInfo);
                }

                // The view gets its items before the license check below, so the silent restore
                // that may follow does not delay the list.
                callback.onItemsLoaded(iabProductInfos, recommendedIndex);

                // A silent restore runs when no license is stored, or when the stored license is
                // not Pro and no pending order exists. A non-Pro license with a saved pending
                // order skips the restore.
                LicenseInfo licenseInfo = licenseManager.loadLicense();
                if (licenseInfo == null ||
                        (!LicenseType.isPro(licenseInfo.getLicenseType())
                                && purchaseStorage.loadPendingOrder() == null)) {
                    // Passing false queries owned purchases without progress or error UI. Any
                    // purchase found still updates the license and refreshes the Pro status.
                    restorePurchases(false);
                }
            }

            @Override
            public final void onError(BillingManager.BillingError response) {
                // The billing error name becomes the message. BillingError.Misc, for example,
                // yields "BillingError : Misc", which onError sends to analytics as the failure
                // reason.
                callback.onError(new Exception("BillingError : " + response.name()));
            }
        };
        // Dispatches on the connection state. SetupFailed and Disposed fail at once with Misc.
        // Inited and SettingUp park the items and callback on the manager. SetupSucceeded queries
        // prices now.
        BillingManager iabHelper = this.iabHelper;
        if (iabHelper.state != BillingManager.ConnectionState.SetupFailed && iabHelper.state != BillingManager.ConnectionState.Disposed) {
            // Reached only in states other than SetupFailed and Disposed. The inner check
            // separates states where setup is still pending from the succeeded state.
            if (iabHelper.state != BillingManager.ConnectionState.Inited && iabHelper.state != BillingManager.ConnectionState.SettingUp) {
                if (iabHelper.state == BillingManager.ConnectionState.SetupSucceeded) {
                    iabHelper.queryPrices(items, iabProductQueryCallback);
                    return;
                }
                // Any state not named in these checks returns without calling either callback, so
                // loading stays on screen.
                return;
            }
            BillingManager.logger.debug("IabHelper is not setup, do query Multiple Iab Products after setup complete");
            // Parks the items and callback on the manager's pendingProducts and multiQueryCallback
            // fields, so the query can run once setup completes. A later load in the same state
            // overwrites both fields.
            iabHelper.pendingProducts = items;
            iabHelper.multiQueryCallback = iabProductQueryCallback;
            return;
        }
        BillingManager.logger.error("queryPrice failed, mIabClientState: " + iabHelper.state);
        // Reports Misc through the price callback, so the view reaches onError and shows the
        // load-failed state, with "BillingError : Misc" as the analytics reason.
        iabProductQueryCallback.onError(BillingManager.BillingError.Misc);
    }

    /**
     * Before buying, checks what the user already owns. If an owned purchase of the same type as
     * the chosen product exists, it is applied to the license instead of starting a new purchase.
     * Otherwise startPurchase launches the billing flow. The network check and the click analytics
     * come first, and a null product stops after the analytics event without showing any progress.
     */
    @Override
    public final void verifyAndPurchase(final ProductInfo product) {
        final LicenseUpgradeContract.View view = this.view;
        if (view == null) {
            return;
        }

        // With no network the call stops here, before analytics or any billing query.
        if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkUnavailable();
            return;
        }
        AnalyticsManager.getInstance().sendEvent("click_upgrade_button", ParamsBuilder.singleValueParams("start_purchase_iab_pro"));
        if (product != null) {
            final LicenseUpgradeContract.View view2 = this.view;
            if (view2 != null) {
                view2.showPurchasingProgress("waiting_for_purchase_iab");
                // Start time for remainingDelay, measured with elapsedRealtime so that changes to
                // the wall clock do not affect the minimum progress time.
                final long startTime = SystemClock.elapsedRealtime();
                iabHelper.queryOwnedPurchases(new BillingManager.OwnedPurchasesCallback() {
                    // Minimum time the progress stays on screen
                    final long delayMs = 2000L;

                    // Returns how much of the minimum display time is left. If the query answers
                    // after 500 ms, this returns 1500; after 2600 ms it returns 0, and the posted
                    // runnable runs without delay.
                    private long remainingDelay() {
                        long duration = SystemClock.elapsedRealtime() - startTime;
                        return duration < delayMs ? (delayMs - duration) : 0;
                    }

                    // On failure, waits out the rest of the minimum display time and then hides
                    // progress. ServiceUnavailable gets its own message; every other error shows
                    // the generic query-failed message.
                    @Override
                    public void onError(final BillingManager.BillingError error) {
                        LOG.debug("failed to get user inventory");
                        long ms = remainingDelay();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LicenseUpgradeContract.View view3 = LicenseUpgradePresenter.this.view;
                                if (view3 == null) {
                                    return;
                                }
                                view3.hidePurchasingProgress();
                                if (error == BillingManager.BillingError.ServiceUnavailable) {
                                    view3.showServiceUnavailable();
                                    return;
                                }
                                view3.showQueryFailed();
                            }
                        }, ms);
                    }

                    @Override
                    public void onResult(final BillingQueryResult result) {
                        // If the view is gone when the result arrives, nothing is posted and the
                        // result is dropped without touching the license.
                        if (LicenseUpgradePresenter.this.view == null) {
                            return;
                        }

                        long remainingDelay = remainingDelay();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LicenseUpgradeContract.View view3 = LicenseUpgradePresenter.this.view;
                                if (view3 == null) {
                                    return;
                                }
                                view3.hidePurchasingProgress();

                                // A null result only hides the progress; neither a purchase nor a
                                // license update follows.
                                if (result == null) {
                                    LOG.debug("user inventory should not be null");
                                    return;
                                }

                                List<Purchase> inAppPurchases = result.inAppPurchases;
                                List<Purchase> subsPurchases = result.subsPurchases;

                                // Only the purchase list matching the chosen product's type is
                                // checked. An owned subscription does not block buying an in-app
                                // item, and an owned in-app item does not block buying a
                                // subscription.
                                if (product.type == ProductInfo.SubscriptionType.IN_APP) {

                                    if (inAppPurchases == null || inAppPurchases.size() <= 0) {
                                        // The type has no owned purchase, so the normal billing
                                        // flow starts.
                                        startPurchase(product);
                                    } else {
                                        // Only the first owned in-app purchase is considered; any
                                        // others in the list are ignored.
                                        Purchase purchase = inAppPurchases.get(0);

                                        String orderId = purchase.getOrderId();
                                        String sku = purchase.getSku();
                                        String token = purchase.getPurchaseToken();
                                        // If the order id, SKU or token is empty, nothing further
                                        // happens. The progress is already hidden, and no purchase
                                        // is launched either.
                                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                                            // Backup string format is SKU, a vertical bar, then
                                            // the token. SKU "pro_lifetime" with token "t1" is
                                            // stored as "pro_lifetime|t1" under the in-app backup
                                            // key.
                                            String payload = sku + "|" + token;
                                            purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_inapp_iab_order_info", payload);

                                            InAppOrder inAppOrder = new InAppOrder();
                                            inAppOrder.orderId = orderId;
                                            inAppOrder.sku = sku;
                                            inAppOrder.purchaseToken = token;
                                            // The pending order is saved before tracking starts.
                                            // loadItemsByPromotion later reads it to decide
                                            // whether a silent restore is needed.
                                            purchaseStorage.savePendingOrder(inAppOrder);

                                            // The tracked flag is cleared before trackPurchase is
                                            // called for this order.
                                            purchaseStorage.setPurchaseTracked(false);
                                            // No callback is passed, so the tracking outcome is
                                            // not observed on this path.
                                            purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlayInapp, orderId, token, LicenseProvider.getEmail(), null);

                                            // The in-app path grants the lifetime license straight
                                            // away. The subscription path instead waits for
                                            // QueryPurchaseTask before updating the license.
                                            LifetimeLicenseInfo proInAppLicenseInfo = LicenseManager.createLifetimeLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK);
                                            licenseManager.updateLicense(proInAppLicenseInfo);

                                            LicenseUpgradeContract.View view4 = LicenseUpgradePresenter.this.view;
                                            if (view4 != null) {
                                                view4.refreshProStatus();
                                            }
                                        }
                                    }
                                } else if (product.type == ProductInfo.SubscriptionType.SUBS) {

                                    if (subsPurchases == null || subsPurchases.size() <= 0) {
                                        startPurchase(product);
                                    } else {
                                        // Only the first owned subscription is used. Its full JSON
                                        // is written to the debug log before the fields are
                                        // checked.
                                        Purchase purchase = subsPurchases.get(0);

                                        LOG.debug("====> handleIabProSubPurchaseInfo " + purchase.getOriginalJson());

                                        final String orderId = purchase.getOrderId();
                                        final String sku = purchase.getSku();
                                        final String token = purchase.getPurchaseToken();
                                        // All three fields must be non-empty and a view must still
                                        // be attached. Otherwise the subscription is neither
                                        // stored nor verified.
                                        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                                            String payload = sku + "|" + token;

                                            final LicenseUpgradeContract.View view5 = LicenseUpgradePresenter.this.view;
                                            if (view5 != null) {
                                                // Querying progress is shown here and hidden in
                                                // onPurchaseQueried or onNoPurchase once the
                                                // background query answers.
                                                view5.showQueryingProgress("querying_iab_sub_item");

                                                purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_subs_order_info", payload);
                                                InAppOrder subPay = new InAppOrder();
                                                subPay.orderId = orderId;
                                                subPay.sku = sku;
                                                subPay.purchaseToken = token;
                                                purchaseStorage.savePendingOrder(subPay);
                                                purchaseStorage.setPurchaseTracked(false);
                                                String email = LicenseProvider.getEmail();
                                                // Local copy captured by the query callback below,
                                                // so the license update uses the manager held at
                                                // this moment.
                                                final LicenseManager licenseManager = LicenseUpgradePresenter.this.licenseManager;
                                                // Both tracking outcomes are only logged, at error
                                                // level. Neither affects the license or the view.
                                                purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlaySubs, orderId, token, email, new PurchaseController.TrackPurchaseCallback() {
                                                    @Override
                                                    public void onTrackSucceeded() {
                                                        LOG.error("====> Track user purchase success");
                                                    }

                                                    @Override
                                                    public void onTrackFailed() {
                                                        LOG.error("====> Track user purchase failed");
                                                    }
                                                });

                                                // The package name, SKU and token from the owned
                                                // purchase identify the subscription for
                                                // QueryPurchaseTask.
                                                String packageName = purchase.getPackageName();
                                                PurchaseController.PurchaseQueryCallback purchaseQueryCallback = new PurchaseController.PurchaseQueryCallback() {
                                                    @Override
                                                    public void onPurchaseQueried(SubscriptionLicenseInfo subscriptionLicenseInfo) {
                                                        LOG.debug("====> Query user purchase Success");
                                                        LicenseUpgradeContract.View view6 = LicenseUpgradePresenter.this.view;
                                                        if (view6 == null) {
                                                            return;
                                                        }

                                                        // A subscription is accepted only if its purchase
                                                        // state is valid and its end date is after the
                                                        // current time in milliseconds. An endDate equal to
                                                        // now already counts as expired, and the user sees
                                                        // the invalid-purchase message.
                                                        if (!subscriptionLicenseInfo.purchaseStateValid || subscriptionLicenseInfo.endDate <= System.currentTimeMillis()) {
                                                            LOG.error("Pro subs is invalid now");
                                                            view6.hideQueryingProgress();
                                                            view6.showPurchaseInvalid();
                                                            return;
                                                        }

                                                        // The verified subscription replaces the stored
                                                        // license before the view refreshes its Pro status.
                                                        licenseManager.updateLicense(subscriptionLicenseInfo);
                                                        view6.hideQueryingProgress();
                                                        view6.refreshProStatus();
                                                    }

                                                    @Override
                                                    public void onNoPurchase() {
                                                        LOG.error("====> Query user purchase failed");
                                                        view5.hideQueryingProgress();
                                                    }
                                                };
                                                // Runs the purchase query in the background through
                                                // ThinkAsyncTaskExecutor. Its result reaches the
                                                // callback set just before execution.
                                                PurchaseController.QueryPurchaseTask queryPurchaseTask = new PurchaseController.QueryPurchaseTask(purchaseStorage.context, packageName, purchase.getSku(), purchase.getPurchaseToken());
                                                queryPurchaseTask.setCallback(purchaseQueryCallback);
                                                ThinkAsyncTaskExecutor.execute(queryPurchaseTask, new Void[0]);
                                            }
                                        }
                                    }
                                }
                            }
                        }, remainingDelay);
                    }
                });
            }
        }
    }

    /**
     * Launches the Play billing flow for the product. SUBS uses the "subs" type; every other type
     * falls through to the "inapp" branch. Both branches skip the purchase and refresh the view
     * when a Pro license is already stored. Each installs its purchase callback on the billing
     * manager before launching. A non-zero launch response is reported through that callback at
     * once, and the callback is then removed.
     */
    public final void startPurchase(final ProductInfo product) {
        LicenseUpgradeContract.View view5 = this.view;
        if (view5 == null) {
            return;
        }
        if (product == null) {
            LOG.error("Sku is not loaded, load sku before start purchase!");
            return;
        }
        // The subscription branch ends with a return, so the in-app branch below runs only for
        // other types.
        if (product.type == ProductInfo.SubscriptionType.SUBS) {
            LicenseUpgradeContract.View view6 = this.view;
            if (view6 == null) {
                return;
            }
            if (product == null) {
                LOG.error("Sub Sku is not loaded, load sku before start purchase!");
                return;
            }
            AnalyticsManager.getInstance().sendEvent("iab_sub_pay_click", ParamsBuilder.singleValueParams("start_pay"));

            // A stored Pro license of any kind skips the subscription purchase, so the user is not
            // sent into the billing flow again.
            LicenseInfo licenseInfo = licenseManager.loadLicense();
            if (licenseInfo != null && LicenseType.isPro(licenseInfo.getLicenseType())) {
                LOG.debug("License has already been Pro, skip the purchase action and refresh ui");
                view6.refreshProStatus();
                return;
            }

            String sku = product.sku;
            LOG.debug("Play pay for the iabSubProduct: " + sku);
            // Two start events are sent: one for the subscription funnel and begin_checkout, both
            // tagged from_upgrade_sub.
            AnalyticsManager.getInstance().sendEvent("iab_sub_pay_start", new ParamsBuilder().put("where", "from_upgrade_sub").params);

            AnalyticsManager.getInstance().sendEvent("begin_checkout", new ParamsBuilder().put("where", "from_upgrade_sub").params);
            // The attached view is cast to LicenseUpgradeActivity when the flow launches, so this
            // branch needs that activity as its view.
            final LicenseUpgradeContract.View launchActivity = this.view;
            BillingManager billingManager = iabHelper;
            BillingManager.PurchaseCallback purchaseCallback = new BillingManager.PurchaseCallback() {
                // Handles launch and purchase failures. The analytics event carries the numeric
                // error but is sent only while a view is attached, because the method returns
                // first when the view is null.
                @Override
                public void onError(int error) {
                    LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                    if (view == null) {
                        return;
                    }
                    // 7: item already owned, 1: user canceled
                    if (error == 7) {
                        view.showPurchaseInvalid();
                    } else if (error != 1) {
                        // Other errors show the pay_failed text with the code in brackets; error
                        // 6, for example, gives the pay_failed text followed by " (6)".
                        view.showError(view.getContext().getString(R.string.pay_failed) + " (" + error + ")");
                    }
                    AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result", new ParamsBuilder()
                            .put("result", "failure")
                            .put("reason", String.valueOf(error)).params);
                }

                @Override
                public void onPurchased(Purchase purchaseInfo) {
                    final LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                    if (view == null) {
                        return;
                    }

                    AnalyticsManager.getInstance().sendEvent("iab_sub_pay_complete", new ParamsBuilder().put("where", "from_upgrade_sub").params);
                    String orderId = purchaseInfo.getOrderId();
                    String sku = purchaseInfo.getSku();
                    String token = purchaseInfo.getPurchaseToken();
                    if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(sku) || TextUtils.isEmpty(token)) {
                        AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result", new ParamsBuilder()
                                .put("result", "failure")
                                .put("reason", "invalid_pay_info").params);
                        view.showError(view.getContext().getString(R.string.pay_failed));
                        return;
                    }

                    AnalyticsManager.getInstance().sendEvent("iab_sub_pay_result", new ParamsBuilder()
                            .put("result", "success").params);
                    LOG.debug("======> IAB SUB PAY SUCCESSFULLY");

                    LOG.debug("====> handleIabProSubPurchaseInfo " + purchaseInfo.getOriginalJson());

                    // Values are read from purchaseInfo again, and the same non-empty check guards
                    // the storage and verification steps.
                    String orderIdA = purchaseInfo.getOrderId();
                    String skuA = purchaseInfo.getSku();
                    String tokenA = purchaseInfo.getPurchaseToken();
                    if (!TextUtils.isEmpty(orderIdA) && !TextUtils.isEmpty(skuA) && !TextUtils.isEmpty(tokenA)) {
                        LicenseUpgradeContract.View view2 = LicenseUpgradePresenter.this.view;
                        if (view2 != null) {
                            // Progress stays visible until the verification query answers through
                            // onPurchaseQueried or onNoPurchase.
                            view2.showQueryingProgress("querying_iab_sub_item");

                            String payload = skuA + "|" + tokenA;
                            purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_subs_order_info", payload);
                            InAppOrder subPay = new InAppOrder();
                            subPay.orderId = orderIdA;
                            subPay.sku = skuA;
                            subPay.purchaseToken = tokenA;
                            purchaseStorage.savePendingOrder(subPay);
                            purchaseStorage.setPurchaseTracked(false);
                            String email = LicenseProvider.getEmail();
                            final LicenseManager licenseManager = LicenseUpgradePresenter.this.licenseManager;
                            purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlaySubs, orderIdA, tokenA, email, new PurchaseController.TrackPurchaseCallback() {
                                @Override
                                public void onTrackSucceeded() {
                                    LOG.error("====> Track user purchase success");
                                }

                                @Override
                                public void onTrackFailed() {
                                    LOG.error("====> Track user purchase failed");
                                }
                            });

                            String packageName = purchaseInfo.getPackageName();
                            PurchaseController.PurchaseQueryCallback purchaseQueryCallback = new PurchaseController.PurchaseQueryCallback() {
                                @Override
                                public void onPurchaseQueried(SubscriptionLicenseInfo subscriptionLicenseInfo) {
                                    LOG.debug("====> Query user purchase Success");
                                    LicenseUpgradeContract.View view6 = LicenseUpgradePresenter.this.view;
                                    if (view6 == null) {
                                        return;
                                    }

                                    // Same validity rule as the other subscription checks: a valid
                                    // purchase state and an end date still in the future.
                                    if (!subscriptionLicenseInfo.purchaseStateValid || subscriptionLicenseInfo.endDate <= System.currentTimeMillis()) {
                                        LOG.error("Pro subs is invalid now");
                                        view6.hideQueryingProgress();
                                        view6.showPurchaseInvalid();
                                        return;
                                    }

                                    licenseManager.updateLicense(subscriptionLicenseInfo);
                                    view6.hideQueryingProgress();
                                    view6.refreshProStatus();
                                }

                                @Override
                                public void onNoPurchase() {
                                    LOG.error("====> Query user purchase failed");
                                    // Hides progress on view2, captured before the query started,
                                    // and shows no message.
                                    view2.hideQueryingProgress();
                                }
                            };
                            PurchaseController.QueryPurchaseTask queryPurchaseTask = new PurchaseController.QueryPurchaseTask(purchaseStorage.context, packageName, purchaseInfo.getSku(), purchaseInfo.getPurchaseToken());
                            queryPurchaseTask.setCallback(purchaseQueryCallback);
                            ThinkAsyncTaskExecutor.execute(queryPurchaseTask, new Void[0]);
                        }
                    }
                }
            };
            // Installed before launching, so the billing manager can route the purchase result to
            // this callback.
            billingManager.purchaseCallback = purchaseCallback;

            // Builds the flow for this SKU with the subscription product type "subs".
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType("subs").build();
            // The int result is the billing response code for starting the flow. 0 means the flow
            // launched; the purchase result arrives later through purchaseCallback.
            int launchIabPurchaseFlowResponse = billingManager.billingClient.launchBillingFlow((LicenseUpgradeActivity) launchActivity, flowParams);
            BillingManager.logger.debug("Play pay result : " + launchIabPurchaseFlowResponse);
            // A launch failure is handled synchronously with the same UI and analytics as a
            // purchase error. The callback is then removed so no later result reaches it.
            if (launchIabPurchaseFlowResponse != 0) {
                purchaseCallback.onError(launchIabPurchaseFlowResponse);
                billingManager.purchaseCallback = null;
                return;
            }

            return;
        }
        // In-app branch. Reached for any product type other than SUBS once the view and product
        // checks above have passed.
        if (view5 != null && product != null) {
            LicenseInfo licenseInfo = licenseManager.loadLicense();
            // A stored Pro license of any kind skips the in-app purchase, as in the subscription
            // branch.
            if (licenseInfo != null && LicenseType.isPro(licenseInfo.getLicenseType())) {
                LOG.debug("License has already been Pro, skip the purchase action and refresh ui");
                view5.refreshProStatus();
                return;
            }

            String sku = product.sku;
            LOG.debug("Play pay for the iabProduct: " + sku);
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_click", ParamsBuilder.singleValueParams("start_pay"));

            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_start", new ParamsBuilder().put("where", "from_upgrade_pro").params);

            AnalyticsManager.getInstance().sendEvent("begin_checkout", new ParamsBuilder().put("where", "from_upgrade_pro").params);
            final LicenseUpgradeContract.View launchActivity = this.view;
            BillingManager billingManager = iabHelper;
            // Same error handling as the subscription callback, reported under the
            // iab_inapp_pay_result event.
            BillingManager.PurchaseCallback iabPurchaseCallback = new BillingManager.PurchaseCallback() {
                @Override
                public void onError(int error) {
                    LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                    if (view == null) {
                        return;
                    }
                    // 7: item already owned, 1: user canceled
                    if (error == 7) {
                        view.showPurchaseInvalid();
                    } else if (error != 1) {
                        view.showError(view.getContext().getString(R.string.pay_failed) + " (" + error + ")");
                    }
                    AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new ParamsBuilder()
                            .put("result", "failure")
                            .put("reason", String.valueOf(error)).params);
                }

                @Override
                public void onPurchased(Purchase purchaseInfo) {
                    LicenseUpgradeContract.View view = LicenseUpgradePresenter.this.view;
                    if (view == null) {
                        return;
                    }

                    AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_complete", new ParamsBuilder().put("where", "from_upgrade_pro").params);
                    AnalyticsManager.getInstance().sendEvent("iab_pay_complete", new ParamsBuilder().put("where", "from_upgrade_pro").params);

                    String orderId = purchaseInfo.getOrderId();
                    String sku = purchaseInfo.getSku();
                    String token = purchaseInfo.getPurchaseToken();
                    // Any empty field aborts with pay_failed, and no license is granted for this
                    // purchase.
                    if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(sku) || TextUtils.isEmpty(token)) {
                        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new ParamsBuilder()
                                .put("result", "failure")
                                .put("reason", "invalid_pay_info").params);
                        view.showError(view.getContext().getString(R.string.pay_failed));
                        return;
                    }

                    AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new ParamsBuilder()
                            .put("result", "success").params);

                    String orderIdA = purchaseInfo.getOrderId();
                    String skuA = purchaseInfo.getSku();
                    String tokenA = purchaseInfo.getPurchaseToken();
                    // Both checks read the same purchaseInfo, so passing the first check above
                    // leads into this block.
                    if (!TextUtils.isEmpty(orderIdA) && !TextUtils.isEmpty(skuA) && !TextUtils.isEmpty(tokenA)) {

                        String payload = skuA + "|" + tokenA;
                        // Backup string uses the same SKU|token format under the in-app key that
                        // the restore and verify paths write.
                        purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_inapp_iab_order_info", payload);

                        InAppOrder inAppOrder = new InAppOrder();
                        inAppOrder.orderId = orderIdA;
                        inAppOrder.sku = skuA;
                        inAppOrder.purchaseToken = tokenA;
                        purchaseStorage.savePendingOrder(inAppOrder);

                        purchaseStorage.setPurchaseTracked(false);
                        purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlayInapp, orderIdA, tokenA, LicenseProvider.getEmail(), null);

                        // A lifetime license sourced from an in-app IAB purchase, with status OK,
                        // replaces the stored license.
                        LifetimeLicenseInfo proInAppLicenseInfo = LicenseManager.createLifetimeLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK);
                        licenseManager.updateLicense(proInAppLicenseInfo);

                        LicenseUpgradeContract.View view4 = LicenseUpgradePresenter.this.view;
                        if (view4 != null) {
                            view4.refreshProStatus();
                        }
                    }
                }
            };
            billingManager.purchaseCallback = iabPurchaseCallback;

            // Same launch sequence as the subscription branch, but with product type "inapp".
            final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType("inapp").build();
            int launchIabPurchaseFlowResponse = billingManager.billingClient.launchBillingFlow((LicenseUpgradeActivity) launchActivity, flowParams);
            BillingManager.logger.debug("Play pay result : " + launchIabPurchaseFlowResponse);
            if (launchIabPurchaseFlowResponse != 0) {
                // A non-zero launch response goes through the error callback at once, and the
                // callback is then removed.
                iabPurchaseCallback.onError(launchIabPurchaseFlowResponse);
                billingManager.purchaseCallback = null;
                return;
            }

            return;
        }
    }

    /**
     * Queries owned purchases and applies the first one found. In-app purchases are checked before
     * subscriptions, and subscriptions are used only when no in-app purchase exists. With
     * showWaiting true the call is user-facing: it sends analytics, shows progress for at least
     * the minimum time, and reports errors and no-purchase. With false it is silent and applies
     * results straight away in the callback.
     */
    @Override
    public final void restorePurchases(final boolean showWaiting) {
        LicenseUpgradeContract.View view = this.view;
        if (view == null) {
            return;
        }

        // The network check applies in both modes, so even a silent restore shows the
        // network-unavailable message when offline.
        if (!DeviceUtils.isNetworkAvailable(view.getContext())) {
            view.showNetworkUnavailable();
            return;
        }
        if (showWaiting) {
            AnalyticsManager.getInstance().sendEvent("click_restore_pro_button", null);
            view.showRestoringProgress("waiting_for_restore_pro");
        }
        // Start time for remainingDelay. The value is only used when showWaiting is true.
        final long startTime = SystemClock.elapsedRealtime();
        iabHelper.queryOwnedPurchases(new BillingManager.OwnedPurchasesCallback() {
            // Minimum time the progress stays on screen
            final long delayMs = 2000L;

            private long remainingDelay() {
                long duration = SystemClock.elapsedRealtime() - startTime;
                return duration < delayMs ? (delayMs - duration) : 0;
            }

            @Override
            public void onError(final BillingManager.BillingError error) {
                LOG.debug("failed to get user inventory");
                // A silent restore drops billing errors without any UI; only the debug log records
                // them.
                if (showWaiting) {
                    long ms = remainingDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LicenseUpgradeContract.View view3 = LicenseUpgradePresenter.this.view;
                            if (view3 == null) {
                                return;
                            }
                            view3.hideRestoringProgress();
                            if (error == BillingManager.BillingError.ServiceUnavailable) {
                                view3.showServiceUnavailable();
                                return;
                            }
                            view3.showQueryFailed();
                        }
                    }, ms);
                }
            }

            @Override
            public final void onResult(final BillingQueryResult result) {
                // If the view has detached, both modes stop before touching the license.
                if (LicenseUpgradePresenter.this.view == null) {
                    return;
                }
                // The waiting path delays all handling by the remaining display time and then
                // returns, so the code after this block runs only for silent restores.
                if (showWaiting) {
                    long ms = remainingDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LicenseUpgradeContract.View view3 = LicenseUpgradePresenter.this.view;
                            if (view3 == null) {
                                return;
                            }
                            view3.hideRestoringProgress();

                            if (result == null) {
                                LOG.debug("user inventory should not be null");
                                return;
                            }

                            List<Purchase> inAppPurchases = result.inAppPurchases;
                            if (inAppPurchases == null || inAppPurchases.size() <= 0) {
                                List<Purchase> subsPurchases = result.subsPurchases;
                                if (subsPurchases == null || subsPurchases.size() <= 0) {
                                    // Only the user-facing restore reports that nothing was found;
                                    // the silent path returns without any UI.
                                    LicenseUpgradeContract.View view7 = LicenseUpgradePresenter.this.view;
                                    if (view7 != null) {
                                        view7.showNoPurchaseFound();
                                    }
                                } else {
                                    LOG.debug("====> go to SubsPurchases check handleIabProSubPurchaseInfo");

                                    // Subscriptions are handled only when the in-app list is
                                    // empty. Within the list, only the first subscription is used.
                                    Purchase purchase = subsPurchases.get(0);

                                    LOG.debug("====> handleIabProSubPurchaseInfo " + purchase.getOriginalJson());

                                    String orderId = purchase.getOrderId();
                                    String sku = purchase.getSku();
                                    String token = purchase.getPurchaseToken();
                                    if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                                        LicenseUpgradeContract.View view5 = LicenseUpgradePresenter.this.view;
                                        if (view5 != null) {
                                            view5.showQueryingProgress("querying_iab_sub_item");

                                            String payload = sku + "|" + token;
                                            purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_subs_order_info", payload);
                                            InAppOrder subPay = new InAppOrder();
                                            subPay.orderId = orderId;
                                            subPay.sku = sku;
                                            subPay.purchaseToken = token;
                                            purchaseStorage.savePendingOrder(subPay);
                                            purchaseStorage.setPurchaseTracked(false);
                                            String email = LicenseProvider.getEmail();
                                            // Alias captured by onNoPurchase so it can hide the
                                            // same view that showed the querying progress.
                                            final LicenseUpgradeContract.View view6 = view5;
                                            final LicenseManager licenseManager = LicenseUpgradePresenter.this.licenseManager;
                                            purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlaySubs, orderId, token, email, new PurchaseController.TrackPurchaseCallback() {
                                                @Override
                                                public void onTrackSucceeded() {
                                                    LOG.error("====> Track user purchase success");
                                                }

                                                @Override
                                                public void onTrackFailed() {
                                                    LOG.error("====> Track user purchase failed");
                                                }
                                            });

                                            String packageName = purchase.getPackageName();
                                            PurchaseController.PurchaseQueryCallback purchaseQueryCallback = new PurchaseController.PurchaseQueryCallback() {
                                                @Override
                                                public void onPurchaseQueried(SubscriptionLicenseInfo subscriptionLicenseInfo) {
                                                    LOG.debug("====> Query user purchase Success");
                                                    // Reads the attached view again when the query
                                                    // answers, shadowing the captured alias, so a
                                                    // detached screen is not updated.
                                                    LicenseUpgradeContract.View view6 = LicenseUpgradePresenter.this.view;
                                                    if (view6 == null) {
                                                        return;
                                                    }

                                                    if (!subscriptionLicenseInfo.purchaseStateValid || subscriptionLicenseInfo.endDate <= System.currentTimeMillis()) {
                                                        LOG.error("Pro subs is invalid now");
                                                        view6.hideQueryingProgress();
                                                        view6.showPurchaseInvalid();
                                                        return;
                                                    }

                                                    licenseManager.updateLicense(subscriptionLicenseInfo);
                                                    view6.hideQueryingProgress();
                                                    view6.refreshProStatus();
                                                }

                                                @Override
                                                public void onNoPurchase() {
                                                    LOG.error("====> Query user purchase failed");
                                                    view6.hideQueryingProgress();
                                                }
                                            };
                                            PurchaseController.QueryPurchaseTask queryPurchaseTask = new PurchaseController.QueryPurchaseTask(purchaseStorage.context, packageName, purchase.getSku(), purchase.getPurchaseToken());
                                            queryPurchaseTask.setCallback(purchaseQueryCallback);
                                            ThinkAsyncTaskExecutor.execute(queryPurchaseTask, new Void[0]);
                                        }
                                    }
                                }
                                // The return keeps the in-app handling below for results where the
                                // in-app list is non-empty.
                                return;
                            }

                            LOG.debug("====> go to handleIabProInAppPurchaseInfo");
                            // Only the first owned in-app purchase is restored into a lifetime
                            // license.
                            Purchase purchase = inAppPurchases.get(0);

                            String orderId = purchase.getOrderId();
                            String sku = purchase.getSku();
                            String token = purchase.getPurchaseToken();
                            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {

                                String payload = sku + "|" + token;
                                purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_inapp_iab_order_info", payload);

                                InAppOrder inAppOrder = new InAppOrder();
                                inAppOrder.orderId = orderId;
                                inAppOrder.sku = sku;
                                inAppOrder.purchaseToken = token;
                                purchaseStorage.savePendingOrder(inAppOrder);

                                purchaseStorage.setPurchaseTracked(false);
                                purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlayInapp, orderId, token, LicenseProvider.getEmail(), null);
                                // As in the purchase path, the lifetime license is granted locally
                                // without a verification query.
                                LifetimeLicenseInfo proInAppLicenseInfo = LicenseManager.createLifetimeLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK);
                                licenseManager.updateLicense(proInAppLicenseInfo);

                                LicenseUpgradeContract.View view4 = LicenseUpgradePresenter.this.view;
                                if (view4 != null) {
                                    view4.refreshProStatus();
                                }
                            }
                        }
                    }, ms);
                    return;
                }

                // Silent path: the same order as the user-facing path, in-app first and then
                // subscriptions, but run directly in the billing callback rather than posted.
                List<Purchase> inAppPurchases = result.inAppPurchases;
                if (inAppPurchases == null || inAppPurchases.size() <= 0) {

                    List<Purchase> subsPurchases = result.subsPurchases;
                    if (subsPurchases == null || subsPurchases.size() <= 0) {
                        // No owned purchase in either list, so the silent restore ends without
                        // changing the license or the view.
                        return;
                    }
                    LOG.debug("====> go to SubsPurchases check handleIabProSubPurchaseInfo");

                    Purchase purchase = subsPurchases.get(0);

                    LOG.debug("====> handleIabProSubPurchaseInfo " + purchase.getOriginalJson());

                    String orderId = purchase.getOrderId();
                    String sku = purchase.getSku();
                    String token = purchase.getPurchaseToken();
                    if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                        LicenseUpgradeContract.View view5 = LicenseUpgradePresenter.this.view;
                        if (view5 != null) {
                            // A silent restore still shows querying progress once a valid
                            // subscription is found, and hides it when the verification query
                            // answers.
                            view5.showQueryingProgress("querying_iab_sub_item");
                            String payload = sku + "|" + token;
                            purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_subs_order_info", payload);
                            InAppOrder subPay = new InAppOrder();
                            subPay.orderId = orderId;
                            subPay.sku = sku;
                            subPay.purchaseToken = token;
                            purchaseStorage.savePendingOrder(subPay);
                            purchaseStorage.setPurchaseTracked(false);
                            String email = LicenseProvider.getEmail();
                            final LicenseUpgradeContract.View view6 = view5;
                            final LicenseManager licenseManager = LicenseUpgradePresenter.this.licenseManager;
                            purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlaySubs, orderId, token, email, new PurchaseController.TrackPurchaseCallback() {
                                @Override
                                public void onTrackSucceeded() {
                                    LOG.error("====> Track user purchase success");
                                }

                                @Override
                                public void onTrackFailed() {
                                    LOG.error("====> Track user purchase failed");
                                }
                            });

                            String packageName = purchase.getPackageName();
                            PurchaseController.PurchaseQueryCallback purchaseQueryCallback = new PurchaseController.PurchaseQueryCallback() {
                                @Override
                                public void onPurchaseQueried(SubscriptionLicenseInfo subscriptionLicenseInfo) {
                                    LOG.debug("====> Query user purchase Success");
                                    LicenseUpgradeContract.View view6 = LicenseUpgradePresenter.this.view;
                                    if (view6 == null) {
                                        return;
                                    }

                                    // An expired or invalid subscription shows the
                                    // invalid-purchase message even in silent mode.
                                    if (!subscriptionLicenseInfo.purchaseStateValid || subscriptionLicenseInfo.endDate <= System.currentTimeMillis()) {
                                        LOG.error("Pro subs is invalid now");
                                        view6.hideQueryingProgress();
                                        view6.showPurchaseInvalid();
                                        return;
                                    }

                                    licenseManager.updateLicense(subscriptionLicenseInfo);
                                    view6.hideQueryingProgress();
                                    view6.refreshProStatus();
                                }

                                @Override
                                public void onNoPurchase() {
                                    LOG.error("====> Query user purchase failed");
                                    view6.hideQueryingProgress();
                                }
                            };
                            PurchaseController.QueryPurchaseTask queryPurchaseTask = new PurchaseController.QueryPurchaseTask(purchaseStorage.context, packageName, purchase.getSku(), purchase.getPurchaseToken());
                            queryPurchaseTask.setCallback(purchaseQueryCallback);
                            ThinkAsyncTaskExecutor.execute(queryPurchaseTask, new Void[0]);
                        }
                    }
                    return;
                }
                LOG.debug("====> go to handleIabProInAppPurchaseInfo");

                // With at least one owned in-app purchase, only the first is used and
                // subscriptions are not examined.
                Purchase purchase = inAppPurchases.get(0);

                String orderId = purchase.getOrderId();
                String sku = purchase.getSku();
                String token = purchase.getPurchaseToken();
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(token)) {
                    String payload = sku + "|" + token;
                    purchaseStorage.profile.putString(purchaseStorage.context, "backup_pro_inapp_iab_order_info", payload);
                    InAppOrder inAppOrder = new InAppOrder();
                    inAppOrder.orderId = orderId;
                    inAppOrder.sku = sku;
                    inAppOrder.purchaseToken = token;
                    purchaseStorage.savePendingOrder(inAppOrder);

                    purchaseStorage.setPurchaseTracked(false);
                    purchaseStorage.trackPurchase(LicenseProvider.getToken(), PayMethod.PlayInapp, orderId, token, LicenseProvider.getEmail(), null);

                    // The restored in-app purchase becomes a lifetime license with status OK
                    // before the view refreshes its Pro status.
                    LifetimeLicenseInfo proInAppLicenseInfo = LicenseManager.createLifetimeLicense(LicenseSourceType.PLAY_PRO_IAB, LicenseStatus.OK);
                    licenseManager.updateLicense(proInAppLicenseInfo);

                    LicenseUpgradeContract.View view4 = LicenseUpgradePresenter.this.view;
                    if (view4 != null) {
                        view4.refreshProStatus();
                    }
                }
            }
        });
    }
}
