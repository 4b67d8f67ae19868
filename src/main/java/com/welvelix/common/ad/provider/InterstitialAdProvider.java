package com.welvelix.common.ad.provider;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.InterstitialEventReporter;
import com.welvelix.common.ad.listener.InterstitialAdProviderListener;

/**
 * These providers are used for loading ads for interstitial ads, banner ads and native ads.
 * And also they are able to track ad state: request,loaded,shown and click
 */
public abstract class InterstitialAdProvider extends LoadAndShowAdProvider<InterstitialAdProviderListener, InterstitialEventReporter> {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("2E011B012D14020E1B0605332612371D001236031315"));

    public InterstitialAdProvider(Context context, ProviderEntity entity) {
        super(context, entity);
    }

    public InterstitialEventReporter eventReporter = new InterstitialEventListener();

    /**
     * Adds the close event, which is also dropped once the request has timed out.
     */
    final class InterstitialEventListener extends EventAdListener implements InterstitialEventReporter {
        @Override
        public final void onClosed() {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            if (callback != null) {
                callback.onAdClosed();
            }
        }
    }

    @Override
    public final String getTypeName() {
        return "Interstitial";
    }
}
