/*
 * Wraps a Google Mobile Ads publisher interstitial for one unit id. load creates the ad and its
 * listener and starts the request; showAd displays the ad only when the SDK reports it loaded. The
 * listener forwards load, impression, click, error and close events to the inherited event
 * reporter. isLoaded and showAd read the same field, so before load or after destroy one returns
 * false and the other does nothing. Loaded ads count as timed out after one hour.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.InterstitialAdProvider;

public final class AdmobInterstitialAdProvider extends InterstitialAdProvider {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("260B020B3D2E18130A1D172B0E020E0E03253B3704081906003A15"));

    private String adUnitId;
    private PublisherInterstitialAd interstitialAd;
    private AdListener adListener;

    public AdmobInterstitialAdProvider(Context context, ProviderEntity providerEntity,
                                       String adUnitId) {
        super(context, providerEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void load(Context context) {
        log.debug("loadAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);

        // Any exception from building or requesting the ad is reported as an ad error instead of
        // propagating.
        try {
            // A new ad object is created on every call, replacing any earlier one.
            interstitialAd = new PublisherInterstitialAd(this.context);
            interstitialAd.setAdUnitId(adUnitId);

            adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    log.debug("==> onAdLoaded, " + adConfig);
                    eventReporter.onAdLoaded();
                }

                @Override
                public void onAdImpression() {
                    log.debug("==> onAdImpression, " + adConfig);
                    eventReporter.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    log.debug("==> onAdLeftApplication " + adConfig + " and it is clicked.");
                    eventReporter.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    log.debug("==> onAdOpened " + adConfig);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    log.debug("==> onAdFailedToLoad " + adConfig + ", errorCode:" + errorCode);
                    eventReporter.onAdError("Error code: " + errorCode);
                }

                @Override
                public void onAdClosed() {
                    log.debug("==> onAdClosed, " + adConfig);
                    eventReporter.onAdClosed();
                }
            };

            interstitialAd.setAdListener(adListener);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            eventReporter.onAdRequested();
        } catch (Exception e) {
            log.error(e);
            eventReporter.onAdError("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
        }
    }

    @Override
    public final void destroy(Context context) {
        // Detaches the listener so SDK callbacks stop reaching the event reporter, and drops the
        // reference so isLoaded returns false.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        adListener = null;
    }

    @Override
    public final void showAd() {
        log.debug("showAd, provider entity: " + adConfig + ", ad unit id:" + adUnitId);

        // If the ad is not loaded, nothing is shown and no shown event is reported.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

            // Reported as soon as show() is called.
            eventReporter.onAdShown();
        } else {
            log.debug("InterstitialAd is not loaded, cancel showing");
        }
    }

    @Override
    public final boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final long getTimeoutPeriod() {
        // One hour
        return DateUtils.HOUR_IN_MILLIS;
    }
}
