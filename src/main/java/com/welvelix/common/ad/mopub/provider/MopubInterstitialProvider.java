/*
 * Loads and shows a MoPub full-screen interstitial for one ad unit. load creates a new
 * MoPubInterstitial whose listener forwards loaded, failed, clicked and dismissed callbacks to
 * eventReporter, then starts the request. isLoaded polls the SDK's readiness, and showAd displays
 * the ad. Calling showAd before any load does nothing. destroy detaches the listener and releases
 * the interstitial.
 */
package com.welvelix.common.ad.mopub.provider;

import android.content.Context;
import android.text.format.DateUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ThLogger;

/**
 * Interstitial provider; load must run before showAd.
 */
public final class MopubInterstitialProvider extends InterstitialAdProvider {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2A001F113D2E18130A1D172B0E020E0E03253B3704081906003A15"));

    private MoPubInterstitial interstitialAd;
    private MoPubInterstitial.InterstitialAdListener interstitialListener;

    private String adUnitId;

    public MopubInterstitialProvider(Context context, ProviderEntity adConfig, String adUnitId) {
        super(context, adConfig);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void showAd() {
        logger.debug("showAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);

        // Without a prior load there is nothing to show and no shown event is reported. Readiness
        // is not checked here; isLoaded performs that check.
        if (interstitialAd != null) {

            interstitialAd.show();

            eventReporter.onAdShown();
        }
    }

    @Override
    public final void load(Context context) {
        logger.debug("loadAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);

        // Each load builds a fresh interstitial from the context passed in, replacing the
        // reference kept from any earlier load.
        interstitialAd = new MoPubInterstitial(context, adUnitId);

        interstitialListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public final void onInterstitialLoaded(MoPubInterstitial interstitial) {
                logger.debug("==> onAdLoaded");

                eventReporter.onAdLoaded();
            }

            @Override
            public final void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // errorCode may be null; the log spells that out, and the concatenation in the
                // report prints "null" as well.
                logger.error("==> onError, " + (errorCode != null ? errorCode.toString() : "null"));

                eventReporter.onAdError("Error code: " + errorCode);
            }

            // Left empty because the shown event is reported from showAd right after show() is
            // called.
            @Override
            public final void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public final void onInterstitialClicked(MoPubInterstitial interstitial) {
                logger.verbose("==> onAdClicked");

                eventReporter.onAdClicked();
            }

            @Override
            public final void onInterstitialDismissed(MoPubInterstitial interstitial) {
                logger.debug("==> onInterstitialDismissed");

                eventReporter.onAdClosed();
            }
        };

        interstitialAd.setInterstitialAdListener(interstitialListener);

        interstitialAd.load();

        eventReporter.onAdRequested();
    }

    @Override
    public final boolean isLoaded() {
        // False before any load, after destroy, or while the SDK has not finished loading.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void destroy(Context context) {
        if (interstitialAd != null) {
            interstitialAd.setInterstitialAdListener(null);
            interstitialAd.destroy();
            // With the field null, showAd does nothing and isLoaded returns false.
            interstitialAd = null;
        }
        interstitialListener = null;
        super.destroy(context);
    }

    @Override
    public final long getTimeoutPeriod() {
        // 1,800,000 ms, which is 30 minutes.
        return 1800000L;
    }

    @Override
    public final long getRequestTimeout() {
        // Requests are allowed one minute (60,000 ms).
        return DateUtils.MINUTE_IN_MILLIS;
    }
}
