/*
 * Shared machinery for all provider types. It holds the context, config and listener, runs a
 * per-request timeout on the main thread, and sends vendor-suffixed analytics events. Subclasses
 * call startRequestTimer when a request begins and cancelRequestTimer on load or error. If neither
 * happens in time, timeoutRunnable reports the error, tells the callback the load failed, and sets
 * requestTimeout so that subclasses drop later events. Analytics go out only for vendors that
 * AdDataStore marks as tracked.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.ProviderEventReporter;
import com.welvelix.common.ad.listener.BaseAdProviderListener;
import com.welvelix.common.analytics.AnalyticsManager;

public abstract class BaseAdProvider<C extends BaseAdProviderListener, E extends ProviderEventReporter> implements AdProvider {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("250E1C011E03261500190D3B0204"));

    // 请求超时计时器
    private Handler handler;
    protected Context context;
    public ProviderEntity adConfig;

    /**
     * Subclass listeners read this flag to ignore events after the timer fired. setCallback,
     * destroy and startRequestTimer each set it back to false.
     */
    boolean requestTimeout = false;     // 请求是否超时
    protected boolean destroyed = false;    // 是否已经被销毁

    @SuppressWarnings("WeakerAccess")
    protected C callback;

    BaseAdProvider(Context context, ProviderEntity entity) {
        this.context = context;
        this.adConfig = entity;
    }

    protected abstract String getAdUnitId();

    /**
     * Installing a new callback also clears a previous timeout, so a reused provider starts fresh.
     */
    public final void setCallback(C callback) {
        this.callback = callback;
        this.requestTimeout = false;
    }

    @Override
    public void destroy(Context context) {
        // Clearing the callback stops later SDK events and the timeout runnable from reaching the
        // old listener.
        destroyed = true;
        callback = null;
        requestTimeout = false;
    }

    @Override
    public final ProviderEntity getAdConfig() {
        return adConfig;
    }

    @SuppressWarnings("WeakerAccess")
    public long getRequestTimeout() {
        AdDataStore adRegistry = AdDataStore.getInstance();
        String providerName = adConfig.providerName;
        adRegistry.checkDataProvider();
        long timeout = adRegistry.dataProvider.getVendorRequestTimeoutPeriod(providerName);
        // A non-positive vendor setting falls back to 10,000 ms.
        if (timeout <= 0) {
            timeout = 10 * 1000;
        }
        return timeout;
    }

    // 广告开始请求之后就调用这个函数，超时会回调客户端加载失败
    final void startRequestTimer() {
        // The handler uses the main looper, so timeoutRunnable and the callback run on the UI
        // thread whatever thread starts the request.
        handler = new Handler(Looper.getMainLooper());
        long timeout = getRequestTimeout();
        log.debug("startRequestTimeoutTimer. Request Timeout Time in Seconds: "
                + timeout / 1000 + ", adProvider: " + adConfig);
        handler.postDelayed(timeoutRunnable, timeout);

        // This is reset after posting, so a fresh request is not blocked by a timeout from an
        // earlier one.
        requestTimeout = false;
    }

    // 广告加载成功或者广告加载失败，停止广告超时请求
    final void cancelRequestTimer() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
        }
    }

    /**
     * The error is reported first. The callback is notified only while the provider is not
     * destroyed. requestTimeout is set last, so any later load, click or error from the SDK is
     * ignored.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            log.error("Request timeout. AdProvider: " + adConfig
                    + ", MaxRequestTimeoutPeriod:" + getRequestTimeout());

            reportError("Request Timeout");
            if (!destroyed && callback != null) {
                callback.onAdFailedToLoad();
            }

            requestTimeout = true;
        }
    };

    /**
     * The event name gets the vendor appended. For example, "ad_provider_click" for a vendor named
     * X is sent as "ad_provider_click_X", with the unit id and provider id as parameters.
     */
    private void trackEvent(String event, String message) {
        final String vendor = adConfig.providerName;
        final AdDataStore adRegistry = AdDataStore.getInstance();
        // Events are sent only when isTrackAdVendor returns true for this vendor; otherwise
        // nothing is tracked.
        if (!adRegistry.isTrackAdVendor(vendor)) {
            return;
        }

        AnalyticsManager.ParamsBuilder paramsBuilder = new AnalyticsManager.ParamsBuilder()
                .put("ad_unit_id", getAdUnitId())
                .put("ad_type", adConfig.providerId);

        // A message is added only when it is non-empty, so events without a message carry just the
        // unit id and type.
        if (!TextUtils.isEmpty(message)) {
            paramsBuilder.put("message", message);
        }

        AnalyticsManager.getInstance().sendEvent(event + "_" + vendor, paramsBuilder.params);
    }

    protected final void reportError(String error) {
        trackEvent("ad_provider_error", error);
    }

    final void reportRequest() {
        trackEvent("ad_provider_request", null);
    }

    final void reportLoaded() {
        trackEvent("ad_provider_loaded", null);
    }

    final void reportClick() {
        trackEvent("ad_provider_click", null);
    }

    final void reportImpression() {
        trackEvent("ad_provider_impression", null);
    }

    final void reportShow() {
        trackEvent("ad_provider_show", null);
    }

    final void reportRequestTime(long time) {
        final String vendor = adConfig.providerName;
        final AdDataStore adRegistry = AdDataStore.getInstance();
        if (!adRegistry.isTrackAdVendor(vendor)) {
            return;
        }

        // Sends a latency bucket and the time in whole seconds. For example, 3,600 ms gives
        // section "3 ~ 4" and time 4, since Math.round(3.6) is 4. The config version is sent under
        // the "region" key.
        AnalyticsManager.getInstance().sendEvent(
                "ad_provider_request_time_v2_" + vendor,
                new AnalyticsManager.ParamsBuilder()
                        .put("section", formatTimeRange(time))
                        .put("time", Math.round(time * 1.0 / 1000))
                        .put("region", AdDataStore.getInstance().getConfigVersion())
                        .params);
    }

    /**
     * Below 5 s the bucket is one second wide, using the truncated second: 3,600 ms gives 3, so "3
     * ~ 4". Beyond that the buckets are 5 s wide, with everything from 20,000 ms up in "> 20".
     */
    private static String formatTimeRange(long time) {
        if (time < 5 * 1000) {
            time /= 1000;
            return time + " ~ " + (time + 1);

        } else if (time < 10 * 1000) {
            return "5 ~ 10";

        } else if (time < 15 * 1000) {
            return "10 ~ 15";

        } else if (time < 20 * 1000) {
            return "15 ~ 20";

        } else {
            return "> 20";
        }
    }
}
