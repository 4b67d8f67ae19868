package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.RewardedEventReporter;
import com.welvelix.common.ad.listener.InterstitialAdProviderListener;

/**
 * These providers are used for loading ads for interstitial ads, banner ads and native ads.
 * And also they are able to track ad state: request,loaded,shown and click
 */
public abstract class RewardedAdProvider extends LoadAndShowAdProvider<InterstitialAdProviderListener, RewardedEventReporter> {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("261F1F333E0B1A260B3F1630111F030A1D"));

    public RewardedAdProvider(Context context, ProviderEntity entity) {
        super(context, entity);
    }

    /**
     * Close and reward events are only logged here, and only after a timeout.
     */
    protected final class RewardedEventListener extends EventAdListener implements RewardedEventReporter {
        @Override
        public final void onClosed() {
            if (requestTimeout) {
                log.debug("Request already timeout");
            }
        }

        @Override
        public final void onRewarded() {
            if (requestTimeout) {
                log.debug("Request already timeout");
            }
        }
    }

    public RewardedEventReporter eventReporter = new RewardedEventListener();

    @Override
    public void destroy(Context context) {
        super.destroy(context);
    }

    @Override
    public final String getTypeName() {
        return "RewardedVideo";
    }
}
