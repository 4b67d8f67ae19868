/*
 * Makes two blocking form POSTs to the licensing server through OkHttp, each wrapped by
 * FirebasePerfOkHttpClient. trackUserPurchase reports a completed order and returns whether the
 * server issued a track id. queryUserSubscriptionPurchase asks for a Play subscription's state and
 * turns the reply into a SubscriptionLicenseInfo, starting from
 * LicenseManager.createDefaultLicense. Both send the version header; a non-200 reply's JSON
 * error_code and error become a PurchaseApiException. JSON parse failures are wrapped in the same
 * exception, and IOException reaches the caller, so PurchaseController runs both calls on
 * background threads.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;
import com.welvelix.common.util.StringUtils;
import com.welvelix.license.billing.exception.PurchaseApiException;
import com.welvelix.license.billing.model.PayMethod;
import com.welvelix.license.billing.model.license.SubscriptionLicenseInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that keeps the application context, which trackUserPurchase needs to read the
 * Android ID.
 */
class PurchaseApiClient {
    private static PurchaseApiClient instance;
    private static final ThLogger logger =
        ThLogger.forTag(ThLogger.decrypt("3307060A343703150C07052C02371706"));
    private Context context;

    private PurchaseApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PurchaseApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseApiClient.class) {
                if (instance == null) {
                    instance = new PurchaseApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without any network call when orderId or payKey is empty or payMethod is null;
     * a null productId or email is sent as an empty string.
     */
    public final boolean trackUserPurchase(String productId, PayMethod payMethod,
                                           String orderId, String payKey,
                                           String email)
        throws PurchaseApiException, IOException {

        if(TextUtils.isEmpty(orderId)
               || TextUtils.isEmpty(payKey)
               || payMethod == null) {
            return false;
        }

        try {
            // Creates a new client on each call, with no shared connection pool or settings.
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody body = new FormBody.Builder()
                                    .add("product_id", StringUtils.nullToEmpty(productId))
                                    .add("email", StringUtils.nullToEmpty(email))
                                    .add("order_id", StringUtils.nullToEmpty(orderId))
                                    .add("pay_key", StringUtils.nullToEmpty(payKey))
                                    .add("pay_method", StringUtils.nullToEmpty(payMethod.value))
                                    .add(
                                        "device_uuid",
                                        StringUtils.nullToEmpty(DeviceUtils.getAndroidId(context)))
                                    .build();

            Request request =
                new Request.Builder()
                    .url("https://licensing.example/api/order/track_purchase")
                    .header("X-Think-API-Version", "1.1")
                    .method("POST", body)
                    .build();
            // Blocks the calling thread until the reply arrives or an IOException is thrown.
            Response resp = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));

            if (resp.code() == 200) {
                String resultStr = resp.body().string();
                JSONObject respJsonObj = new JSONObject(resultStr);
                // True only when track_id is present and non-empty; a missing key throws
                // JSONException, which becomes a PurchaseApiException.
                return !TextUtils.isEmpty(respJsonObj.getString("track_id"));
            } else {
                // The error body must be JSON with error_code and error; otherwise the
                // JSONException branch wraps the failure instead.
                String resultStr = resp.body().string();
                JSONObject respJsonObj = new JSONObject(resultStr);
                int errorCode = respJsonObj.getInt("error_code");
                String errorMessage = respJsonObj.getString("error");
                logger.warn("track UserPurchase failed, errorCode=" + errorCode);
                throw new PurchaseApiException(errorMessage, errorCode);
            }
        } catch (JSONException e) {
            logger.error("JSONException when track UserPurchased: ", e);
            throw new PurchaseApiException(e);
        }

    }

    /**
     * Returns null without any request when any argument is empty, so callers get null both for
     * bad input and, through QueryPurchaseTask, for API errors.
     */
    public static SubscriptionLicenseInfo queryUserSubscriptionPurchase(final String packageName,
                                                                     final String subscriptionProductId,
                                                                     final String purchaseToken)
        throws PurchaseApiException, IOException {

        if(TextUtils.isEmpty(packageName)
               || TextUtils.isEmpty(subscriptionProductId)
               || TextUtils.isEmpty(purchaseToken)) {
            logger.debug("empty parameter passed");
            return null;
        }

        // Logs the package and product id but not the purchase token.
        logger.debug(packageName + "\n" + subscriptionProductId);

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody body = new FormBody.Builder()
                                    .add("package_name", StringUtils.nullToEmpty(packageName))
                                    .add("subscription_product_id", StringUtils.nullToEmpty(subscriptionProductId))
                                    .add(
                                        "purchase_token",
                                        StringUtils.nullToEmpty(purchaseToken))
                                    .build();

            Request request =
                new Request.Builder()
                    .url("https://licensing.example/api/order/query_play_subscription")
                    .header("X-Think-API-Version", "1.1")
                    .method("POST", body)
                    .build();
            Response resp = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));

            if (resp.code() == 200) {
                String resultStr = resp.body().string();

                // parse result  response
                JSONObject respJsonObj = new JSONObject(resultStr);
                // Both times are required and are already epoch milliseconds, so they go straight
                // into beginDate and endDate without parseDate.
                long startTimeMillis =
                    respJsonObj.getLong("startTimeMillis");
                long expiryTimeMillis =
                    respJsonObj.getLong("expiryTimeMillis");
                // The payment state is optional; -1 stays when the key is missing or not an
                // integer.
                int paymentState = -1;
                try {
                    paymentState = respJsonObj.getInt("paymentState");
                } catch (Exception e) {
                    logger.error(e);
                }

                // Starts from source PLAY_PRO_IAB and status OK; licensePeriodMonth keeps its
                // default.
                SubscriptionLicenseInfo license =
                    LicenseManager.createDefaultLicense();
                license.beginDate = startTimeMillis;
                license.endDate = expiryTimeMillis;
                license.purchaseToken = purchaseToken;
                license.subscriptionProductId = subscriptionProductId;
                // Only states 0 to 3 count as valid; for example 2 gives true, while 5 or the
                // fallback -1 give false.
                license.purchaseStateValid =
                    (paymentState >= 0 && paymentState <= 3);
                return license;
            } else {
                String resultStr = resp.body().string();
                JSONObject respJsonObj = new JSONObject(resultStr);
                int errorCode = respJsonObj.getInt("error_code");
                String errorMessage = respJsonObj.getString("error");
                logger.warn("query User Sub Purchase failed, errorCode=" + errorCode);
                throw new PurchaseApiException(errorMessage, errorCode);
            }
        } catch (JSONException e) {
            logger.error("JSONException when query User Sub Purchased: ", e);
            throw new PurchaseApiException(e);
        }
    }
}
