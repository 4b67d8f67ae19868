/*
 * Base for banner providers: it turns raw SDK events into analytics reports, a request timer and
 * callbacks on the listener. A subclass or SDK wrapper forwards its events to eventReporter.
 * onRequested records the start time and starts the timer, and the later load, error or click
 * events cancel that timer. Any event that arrives after the timer has fired is ignored. isTimeout
 * measures age from the request start, not from the load.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.BannerEventReporter;
import com.welvelix.common.ad.listener.BannerAdProviderListener;

/**
 * These providers are used for loading ads for interstitial ads, banner ads and native ads.
 * And also they are able to track ad state: request,loaded,shown and click
 */
public abstract class BannerAdProvider extends BaseAdProvider<BannerAdProviderListener, BannerEventReporter> {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("250E010A3A1537033F1D0B290E12021D"));

    /**
     * Set true by onLoaded and reset to false by onRequested.
     */
    public boolean loaded;

    public BannerAdProvider(Context context, ProviderEntity entity) {
        super(context, entity);
    }

    /**
     * elapsedRealtime at the last onRequested. It stays 0 until the first request, and isTimeout
     * treats that as expired.
     */
    private long requestStartTime;

    /**
     * SDK adapters report banner lifecycle events here. Each event is tracked and then forwarded
     * to the callback.
     */
    public BannerEventReporter eventReporter = new BannerEventListener();

    public final void notifyShown() {
        eventReporter.onShown();
    }

    public final class BannerEventListener implements BannerEventReporter {
        @Override
        public final void onShown() {
            reportShow();
        }

        @Override
        public final void onImpression() {
            reportImpression();
            if (callback != null) {
                callback.onAdImpression();
            }
        }

        @Override
        public final void onLoaded() {
            // Once the timeout runnable has set requestTimeout, the failure has already been sent
            // to the callback, so a late load is dropped.
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            loaded = true;
            cancelRequestTimer();
            reportLoaded();

            // A GONE view is treated as a failure even though the load itself was already tracked
            // as loaded.
            View adView = getAdView();
            if (adView == null) {
                log.debug("AdView is null");
                return;
            } else if (adView.getVisibility() == View.GONE) {
                log.warn("AdView is invisible");
                if (callback != null) {
                    callback.onAdFailedToLoad();
                }
                return;
            }

            // Load latency goes to analytics only when a request was recorded and the elapsed time
            // is positive. For example, a request at 1,000 ms and a load at 4,200 ms reports 3,200
            // ms.
            if (requestStartTime > 0) {
                long time = SystemClock.elapsedRealtime() - requestStartTime;
                if (time > 0) {
                    reportRequestTime(time);
                }
            }

            if (callback != null) {
                callback.onAdLoaded();
            }
        }

        @Override
        public final void onRequested() {
            // The start time is set before the timer starts, so the latency and the timeout both
            // measure from the same moment.
            requestStartTime = SystemClock.elapsedRealtime();
            startRequestTimer();
            reportRequest();
            loaded = false;
        }

        @Override
        public final void onClicked() {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            if (callback != null) {
                callback.onAdClicked();
            }
            reportClick();
        }

        @Override
        public final void onError(String error) {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            cancelRequestTimer();
            reportError(error);

            if (callback != null) {
                callback.onAdFailedToLoad();
            }
        }
    }

    public abstract View getAdView();

    @Override
    public final boolean isTimeout() {
        // No request has been recorded yet, so there is no ad to keep and it counts as expired.
        if (requestStartTime <= 0) {
            log.debug("mLastAdFetchedTime is zero. Timeout is true");
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        long duration = now - requestStartTime;

        // 用户距离上一次刷新的 Unit 广告的时间间隔 Timeout 时间 (在广告刷新间隔 Timeout 后刷新广告)
        long timeoutPeriod = AdDataStore.getInstance().getPreloadTimeoutPeriod(adConfig);
        // A missing or zero configured period falls back to one day (86,400,000 ms). A request
        // made 90,000,000 ms ago is then reported as timed out.
        if (timeoutPeriod <= 0) {
            log.debug("timeoutPeriod is 0, use the default value: " + DateUtils.DAY_IN_MILLIS);
            timeoutPeriod = DateUtils.DAY_IN_MILLIS;
        }
        // A negative duration is also treated as expired.
        return duration < 0 || duration > timeoutPeriod;
    }

    @Override
    public String getTypeName() {
        return "Banner";
    }
}
