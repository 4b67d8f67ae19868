/*
 * Base for splash ads, adding readiness, the ad view and a show description on top of the shared
 * request and timeout handling.
 */
package com.welvelix.common.ad.provider;

import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.controller.ProviderEventReporter;
import com.welvelix.common.ad.listener.SplashAdProviderListener;

public abstract class SplashAdProvider extends BaseAdProvider<SplashAdProviderListener, ProviderEventReporter> {
    @SuppressWarnings("unused")
    private static final ThLogger log = ThLogger.forTag("SplashAdProvider");

    public long timeout;
    public ViewGroup container;

    /**
     * Built with no context or config, so context and adConfig start out null.
     */
    protected SplashAdProvider() {
        super(null, null);
    }

    public abstract boolean isReadyToShow();

    public abstract View getAdView();

    public abstract String getShowInfo();
}
