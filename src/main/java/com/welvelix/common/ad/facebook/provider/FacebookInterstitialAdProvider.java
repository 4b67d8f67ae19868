/*
 * Wraps a Facebook InterstitialAd. load discards any earlier ad, creates a new one and attaches a
 * listener before it starts loading; the listener forwards dismiss, error, load, click and
 * impression events to eventReporter. isLoaded asks the SDK whether the ad is ready, showAd
 * displays it, and destroy releases it. getTimeoutPeriod gives the lifetime of a loaded result.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;
import android.text.format.DateUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

public final class FacebookInterstitialAdProvider extends InterstitialAdProvider {

    private static final ThLogger logger = ThLogger.forTag("FacebookInterstitialAdProvider");

    private InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialAdListener;
    private String adUnitId;

    public FacebookInterstitialAdProvider(Context context, ProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void showAd() {
        logger.debug("showAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);
        // show runs only when an ad has been created, but onAdShown is reported in either case.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
        eventReporter.onAdShown();
    }

    @Override
    public final boolean isLoaded() {
        // True only after load has created an ad and the SDK reports that ad as loaded.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void load(Context context) {
        logger.debug("loadAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);

        // Clearing the old listener before destroy keeps its callbacks from reaching eventReporter
        // during the new load.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
        }

        interstitialAd = new InterstitialAd(this.context, adUnitId);
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                logger.debug("==> onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                logger.debug("==> onInterstitialDismissed");
                eventReporter.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMsg = null;
                if (adError != null) {
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                }
                logger.error("==> onError, Error Msg: " + errorMsg);
                eventReporter.onAdFailedToLoad(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.debug("==> onAdLoaded");
                eventReporter.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.verbose("==> onAdClicked");
                eventReporter.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.verbose("==> onLoggingImpression");
                eventReporter.onAdImpression();
            }
        };
        // The listener is set before loadAd so that no load callback is missed.
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
        eventReporter.onAdLoading();
    }

    @Override
    public final void destroy(Context context) {
        // The listener is cleared and the ad destroyed, as a new load does.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;

        }

        interstitialAdListener = null;
        super.destroy(context);
    }

    /**
     * The period is in milliseconds: 3,600,000.
     */
    @Override
    public final long getTimeoutPeriod() {
        // One hour
        return DateUtils.HOUR_IN_MILLIS;
    }
}
