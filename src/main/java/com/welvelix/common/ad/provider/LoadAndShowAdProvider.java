/*
 * Shared base for ad formats that are loaded first and shown later by showAd. EventAdListener
 * receives SDK events. A request starts the timer, and a successful load records loadedTime, which
 * drives both isLoaded and isTimeout. As in the other providers, events arriving after the request
 * timer fired are dropped. A cached ad expires after the configured preload period, or after the
 * subclass's own getTimeoutPeriod when none is configured.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.ProviderEventReporter;
import com.welvelix.common.ad.listener.LoadAndShowAdProviderListener;

public abstract class LoadAndShowAdProvider<Callback extends LoadAndShowAdProviderListener, EventReporter extends ProviderEventReporter>
        extends BaseAdProvider<Callback, EventReporter> {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("2B000E001E0912340700131E03261500190D3B0204"));

    LoadAndShowAdProvider(Context context, ProviderEntity entity) {
        super(context, entity);
    }

    /**
     * The fallback expiry in milliseconds, used only when AdDataStore has no positive preload
     * period for this config.
     */
    public abstract long getTimeoutPeriod();

    public abstract void showAd();

    private long requestStartTime;
    private long loadedTime;

    @Override
    public final boolean isTimeout() {
        // An ad that never loaded has nothing to show, so it counts as expired.
        if (!isLoaded()) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        long duration = now - loadedTime;

        // 用户距离上一次刷新的 Unit 广告的时间间隔 Timeout 时间 (在广告刷新间隔 Timeout 后刷新广告)
        long timeoutPeriod = AdDataStore.getInstance().getPreloadTimeoutPeriod(adConfig);
        // The subclass default applies when the configured period is zero or negative.
        if (timeoutPeriod <= 0) {
            timeoutPeriod = getTimeoutPeriod();
            log.debug("timeoutPeriod is 0, use the default value:" + timeoutPeriod);
        } else {
            log.debug("timeoutPeriod is " + timeoutPeriod);
        }
        // Age is measured from the successful load. For example, with a 3,600,000 ms period, an ad
        // loaded 4,000,000 ms ago is reported as timed out.
        return duration < 0 || duration > timeoutPeriod;
    }

    @Override
    public void destroy(Context context) {
        super.destroy(context);
    }

    /**
     * True once any load has succeeded. Only onLoaded sets loadedTime.
     */
    public boolean isLoaded() {
        return loadedTime > 0;
    }

    /**
     * SDK adapters forward interstitial and rewarded lifecycle events here. Load, click and error
     * are ignored after a timeout, but shown and impression are always tracked.
     */
    public class EventAdListener implements ProviderEventReporter {
        @Override
        public final void onLoaded() {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }

            cancelRequestTimer();
            reportLoaded();
            // loadedTime is taken after the timer is cancelled. It serves both as the latency end
            // point and as the start of the expiry window.
            loadedTime = SystemClock.elapsedRealtime();

            if (requestStartTime > 0) {
                long time = loadedTime - requestStartTime;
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
            // The start time is recorded before the timer starts, so the latency reported later
            // covers the whole request.
            requestStartTime = SystemClock.elapsedRealtime();

            startRequestTimer();
            reportRequest();
        }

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
}
