/*
 * Shows a Facebook banner AdView and forwards its callbacks to eventReporter. The constructor maps
 * the requested height to one of three Facebook sizes. load replaces any earlier AdView with a
 * fresh one and starts loading, while destroy tears the view down before the base class cleans up.
 * getAdView returns null until load has run and again after destroy.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

public final class FacebookBannerAdProvider extends BannerAdProvider {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("210E0C013D08190C2D0E0A310204260B3F1630111F030A1D"));

    private String adUnitId;

    private AdView adView;
    private AdListener adListener;
    private AdSize adSize;

    public FacebookBannerAdProvider(Context context, ProviderEntity adProviderEntity, String adUnitId, AdSize2 adSize) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;

        AdSize facebookAdSize;
        // Only the height is used. For example, 300 gives RECTANGLE_HEIGHT_250, 100 gives
        // BANNER_HEIGHT_90, and 60 or a null size gives BANNER_HEIGHT_50.
        if (adSize != null) {
            if (adSize.height >= 250) {
                facebookAdSize = AdSize.RECTANGLE_HEIGHT_250;
            } else if (adSize.height >= 90) {
                facebookAdSize = AdSize.BANNER_HEIGHT_90;
            } else {
                facebookAdSize = AdSize.BANNER_HEIGHT_50;
            }
        } else {
            facebookAdSize = AdSize.BANNER_HEIGHT_50;
        }
        this.adSize = facebookAdSize;
    }

    @Override
    public final View getAdView() {
        return adView;
    }

    @Override
    public final void load(Context context) {
        // Once destroyed, load only logs and returns, so no new AdView is created.
        if (destroyed) {
            logger.warn("Provider is destroyed, loadAd:" + adConfig);
            return;
        }

        // The old view's listener is detached first, so late callbacks from it cannot report
        // events for the new load.
        if (adView != null) {
            adView.setAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
        }

        adView = new AdView(this.context, adUnitId, adSize);
        adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMsg = null;
                if (adError != null) {
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                }
                // errorMsg stays null when the SDK passes no AdError, and that null is what gets
                // reported.
                logger.debug("Failed to load Facebook banner, " + errorMsg + ", adUnitId: " + adUnitId);
                eventReporter.onAdFailedToLoad(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.debug("onAdLoaded");
                eventReporter.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.debug("onAdOpened");
                eventReporter.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.debug("onLoggingImpression");
                eventReporter.onAdImpression();
            }
        };

        // The listener is attached before loadAd so that callbacks fired during the load are
        // captured.
        adView.setAdListener(adListener);
        try {
            adView.loadAd();
            // onAdLoading is reported only if loadAd returns normally. If it throws, the direct
            // callback is told of the failure instead.
            eventReporter.onAdLoading();
        } catch (Exception e) {
            logger.error(e);
            if (callback != null) {
                callback.onAdFailedToLoad();
            }
        }
    }

    @Override
    public final void destroy(Context context) {
        // The teardown matches load's; nulling adView also makes getAdView return null afterwards.
        if (adView != null) {
            adView.setAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
            adView = null;
        }

        adListener = null;

        // Base cleanup runs last, after the SDK view is released.
        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }
}
