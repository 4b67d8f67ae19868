/*
 * Keeps purchase state in a "PurchaseProfile" preferences store: a pending order as plain JSON,
 * and a flag saying whether the purchase was tracked. Static parsers turn the server's catalog
 * JSON into a ProductCatalog of subscription or in-app items and drop entries they cannot parse.
 * trackPurchase runs PurchaseApiClient.trackUserPurchase on a new thread and sets the tracked flag
 * on success. QueryPurchaseTask runs the subscription query on a BaseAsyncTask and reports the
 * result through PurchaseQueryCallback. savePendingOrder and loadPendingOrder must agree on the
 * key and the JSON field names.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ProcessSafePreferences;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.license.billing.exception.PurchaseApiException;
import com.welvelix.license.billing.model.BillingPeriod;
import com.welvelix.license.billing.model.InAppOrder;
import com.welvelix.license.billing.model.PayMethod;
import com.welvelix.license.billing.model.ProductCatalog;
import com.welvelix.license.billing.model.ProductItem;
import com.welvelix.license.billing.model.license.SubscriptionLicenseInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the pending in-app order info, parses product items and tracks or
 * queries purchases with the server.
 */
public class PurchaseController {

    private static PurchaseController instance;

    private static final ThLogger logger = ThLogger.forTag("ThinkPurchaseController");

    /**
     * Both keys live in the PurchaseProfile store and are not shared with LicenseManager's store.
     */
    private static final String KEY_ORDER_INFO = "pro_inapp_order_info";
    private static final String KEY_IS_USER_PURCHASED_TRACKED = "is_user_purchase_tracked";

    private PurchaseApiClient purchaseApiClient;

    public ProcessSafePreferences profile;
    public Context context;

    private PurchaseController(Context context) {
        this.context = context.getApplicationContext();
        profile = new ProcessSafePreferences("PurchaseProfile");

        // Reuses the PurchaseApiClient singleton, which is bound to the same application context.
        purchaseApiClient = PurchaseApiClient.getInstance(this.context);
    }

    public static PurchaseController getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseController.class) {
                if (instance == null) {
                    instance = new PurchaseController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any code other than "cn", in any letter case, counts as international; a null code also
     * returns true.
     */
    public static boolean isInternationalRegion(String countryCode) {
        return !"cn".equalsIgnoreCase(countryCode);
    }

    /**
     * Returns null for a null input or when the top-level JSON is malformed. Items that
     * parseProductItem rejects are skipped without failing the whole catalog.
     */
    public static ProductCatalog parseProductCatalog(String catalogJson) {
        List<ProductItem.BaseProductItem> productItemList = new ArrayList<>();
        if (catalogJson == null) {
            // No catalog for this promotion: the caller reports the load failure.
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(catalogJson);
            // Both top-level keys are required; a missing one makes the method return null.
            JSONArray dataArray = jsonObject.getJSONArray("iab_product_items");
            String iabItemId =
                jsonObject.getString("recommended_iab_item_id");
            // Stays 0 when no item matches the recommended id. It records the JSON array position
            // i, which counts entries that were dropped as well.
            int recommendedIndex = 0;

            for (int i = 0; i < dataArray.length(); i++) {
                ProductItem.BaseProductItem option =
                    parseProductItem(dataArray.getJSONObject(i));

                if (option != null) {
                    productItemList.add(option);
                    // Compared case-insensitively; if several items match, the last one wins.
                    if (!TextUtils.isEmpty(iabItemId)
                            && option.skuId.equalsIgnoreCase(iabItemId)) {
                        recommendedIndex = i;
                    }
                }
            }

            return new ProductCatalog(productItemList, recommendedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on a JSONException or when a subscription's period cannot be mapped to a unit.
     */
    private static ProductItem.BaseProductItem parseProductItem(JSONObject jsonObject) {
        try {
            String productType = jsonObject.getString("iab_item_type");
            String iabItemId = jsonObject.getString("product_item_id");
            // A missing discount defaults to 0.
            double discountPercent = jsonObject.optDouble("discount_percent", 0);

            // Only "subs", in any case, gives a subscription item; any other type string gives an
            // in-app item.
            if ("subs".equalsIgnoreCase(productType)) {
                String subscriptionPeriod =
                    jsonObject.getString("subscription_period").trim();
                BillingPeriod billingPeriod = null;

                // The period is a number followed by a unit letter: "3m" splits into "3" and "m",
                // giving BillingPeriod(3, MONTH), and "1y" gives (1, YEAR). A single character or
                // an unknown letter leaves billingPeriod null.
                if (!TextUtils.isEmpty(subscriptionPeriod) && subscriptionPeriod.length() >= 2) {
                    subscriptionPeriod = subscriptionPeriod.toLowerCase();

                    String periodStrNumber =
                        subscriptionPeriod.substring(0, subscriptionPeriod.length() - 1);
                    if (subscriptionPeriod.endsWith("d")) {
                        billingPeriod =
                            new BillingPeriod(Integer.valueOf(periodStrNumber), BillingPeriod.PeriodUnit.DAY);
                    } else if (subscriptionPeriod.endsWith("w")) {
                        billingPeriod =
                            new BillingPeriod(Integer.valueOf(periodStrNumber), BillingPeriod.PeriodUnit.WEEK);
                    } else if (subscriptionPeriod.endsWith("m")) {
                        billingPeriod =
                            new BillingPeriod(Integer.valueOf(periodStrNumber), BillingPeriod.PeriodUnit.MONTH);
                    } else if (subscriptionPeriod.endsWith("y")) {
                        billingPeriod =
                            new BillingPeriod(Integer.valueOf(periodStrNumber), BillingPeriod.PeriodUnit.YEAR);
                    }
                }

                if (billingPeriod == null) {
                    return null;
                }
                ProductItem.SubscriptionProductItem subscriptionProductItem =
                    new ProductItem.SubscriptionProductItem(
                        iabItemId, billingPeriod, discountPercent);
                // free_trial_days is read only when the trial flag is true, and it is then
                // required.
                if (jsonObject.optBoolean("support_free_trial")) {
                    subscriptionProductItem.supportFreeTrial = true;
                    subscriptionProductItem.freeTrialDays =
                        jsonObject.getInt("free_trial_days");
                }

                return subscriptionProductItem;
            } else {
                return new ProductItem.InAppProductItem(iabItemId, discountPercent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when no order is stored or when the stored JSON lacks a field; the stored
     * payment_id becomes purchaseToken.
     */
    public final InAppOrder loadPendingOrder() {
        String orderInfoJsonString = profile.getString(context, KEY_ORDER_INFO);
        InAppOrder order = null;
        if (orderInfoJsonString != null) {
            try {
                JSONObject jsonObj = new JSONObject(orderInfoJsonString);
                String orderId = jsonObj.getString("order_id");
                String iabProductId = jsonObj.getString("iab_product_item_id");
                String paymentId = jsonObj.getString("payment_id");
                order = new InAppOrder();
                order.sku = iabProductId;
                order.orderId = orderId;
                order.purchaseToken = paymentId;
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        return order;
    }

    /**
     * Overwrites any earlier pending order; returns false only if building the JSON fails, in
     * which case nothing is written.
     */
    public final boolean savePendingOrder(InAppOrder order) {
        String orderId = order.orderId;
        String iabProductId = order.sku;
        String paymentId = order.purchaseToken;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("order_id", orderId);
            jsonObj.put("iab_product_item_id", iabProductId);
            jsonObj.put("payment_id", paymentId);

            String plaintText = jsonObj.toString();
            profile.putString(context, KEY_ORDER_INFO, plaintText);
            return true;
        } catch (JSONException e) {
            logger.error(e);
        }
        return false;
    }

    /**
     * Set to true by trackPurchase after a successful report.
     */
    public final void setPurchaseTracked(boolean isPurchaseTracked) {
        profile.putBoolean(context, KEY_IS_USER_PURCHASED_TRACKED, isPurchaseTracked);
    }

    /**
     * Tracks a purchase with the server on a background thread.
     */
    public final void trackPurchase(final String productId,
                                    final PayMethod payMethod,
                                    final String orderId,
                                    final String payKey,
                                    final String email,
                                    final TrackPurchaseCallback callback) {
        // A new thread runs for each call, so both callback methods run on that worker thread and
        // not on the caller's thread.
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean trackSuccessful =
                            purchaseApiClient.trackUserPurchase(
                                productId, payMethod, orderId, payKey, email);

                        // The tracked flag is set only on a true result, but onTrackSucceeded runs
                        // whenever no exception was thrown, including the false result for an
                        // empty orderId.
                        if (trackSuccessful) {
                            setPurchaseTracked(true);
                        }

                        if (callback != null) {
                            callback.onTrackSucceeded();
                        }
                    } catch (PurchaseApiException e) {
                        logger.error("Failed to track purchase with error ", e);
                        if (callback != null) {
                            callback.onTrackFailed();
                        }
                    } catch (IOException e) {
                        logger.error("failed to track purchase for network io error ", e);
                        if (callback != null) {
                            callback.onTrackFailed();
                        }
                    }
                }
            })
            .start();
    }

    /**
     * Queries a Play subscription purchase in the background.
     */
    public static final class QueryPurchaseTask extends BaseAsyncTask {

        /**
         * Copied at construction so that the background query reads fixed values.
         */
        private Context context;
        private PurchaseQueryCallback callback;
        private String packageName;
        private String subscriptionProductId;
        private String purchaseToken;

        public QueryPurchaseTask(Context context,
                                 String packageName,
                                 String subscriptionProductId,
                                 String purchaseToken) {
            this.context = context.getApplicationContext();
            this.packageName = packageName;
            this.subscriptionProductId = subscriptionProductId;
            this.purchaseToken = purchaseToken;
        }

        @Override
        public final Object doInBackground(Object... params) {
            // Yields null for empty arguments and for any API or network error, since
            // queryPurchase catches both.
            return queryPurchase();
        }

        @Override
        public final void onPostExecute(Object result) {
            // A null result, whether from an error or from no purchase, reaches the callback as
            // onNoPurchase; without a callback the result is dropped.
            SubscriptionLicenseInfo licenseInfo = (SubscriptionLicenseInfo) result;
            if (callback != null) {
                if (licenseInfo == null) {
                    callback.onNoPurchase();
                } else {
                    callback.onPurchaseQueried(licenseInfo);
                }
            }
        }

        @Override
        public final void onCancelled() {}

        /**
         * Uses the PurchaseApiClient singleton; the query method itself does not depend on
         * instance state.
         */
        private SubscriptionLicenseInfo queryPurchase() {
            try {
                PurchaseApiClient purchaseApiClient =
                    PurchaseApiClient.getInstance(context);
                return purchaseApiClient.queryUserSubscriptionPurchase(
                    packageName, subscriptionProductId, purchaseToken);
            } catch (PurchaseApiException e) {
                logger.error(e);
            } catch (IOException e) {
                logger.error(e);
            }
            return null;
        }

        /**
         * Must be set before the task finishes; onPostExecute reads it only at completion.
         */
        public void setCallback(PurchaseQueryCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Receives a QueryPurchaseTask result: a built license, or onNoPurchase for null.
     */
    public interface PurchaseQueryCallback {
        void onPurchaseQueried(SubscriptionLicenseInfo licenseInfo);

        void onNoPurchase();
    }

    /**
     * Callback for trackPurchase.
     */
    public interface TrackPurchaseCallback {
        /**
         * Called from trackPurchase's worker thread; see there for when each method fires.
         */
        void onTrackSucceeded();

        void onTrackFailed();
    }
}
