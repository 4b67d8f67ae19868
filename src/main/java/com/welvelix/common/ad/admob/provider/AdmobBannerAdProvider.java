/*
 * Loads a Google Mobile Ads publisher banner view for one unit id and size, and forwards its load,
 * error, click and impression events to the inherited event reporter. Each load tears down the
 * previous view and then builds a fresh view and listener. destroy releases the view before the
 * base class cleanup.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.config.ProviderEntity;

public final class AdmobBannerAdProvider extends BannerAdProvider {
    private static final ThLogger log = ThLogger.forTag("AdmobBannerAdProvider");

    private String adUnitId;
    private PublisherAdView adView;
    private AdListener adListener;

    private AdSize adSize;

    public AdmobBannerAdProvider(Context context, ProviderEntity providerEntity,
                                  String adUnitId, AdSize adSize) {
        super(context, providerEntity);
        this.adUnitId = adUnitId;

        this.adSize = adSize;
    }

    @Override
    public final void load(Context context) {
        // Once destroyed, load does nothing, so a destroyed provider never creates a new view.
        if (destroyed) {
            log.warn("Provider is destroyed, loadAd:" + adConfig);
            return;
        }

        if (adView != null) {
            // Detaching the listener first keeps the old view from reporting events for the load
            // that replaces it.
            adView.setAdListener(null);
            try {
                // Destroy the previous ad view
                adView.destroy();
            } catch (Exception e) {
                log.warn("destroy AdView throw exception", e);
            }
        }

        // Built with the provider's stored context, not the context argument.
        adView = new PublisherAdView(this.context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(adSize);

        adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                log.debug("onAdOpened");
                // An opened ad is counted as a click.
                eventReporter.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                log.debug("onAdLoaded");
                eventReporter.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log.debug("Failed to load Admob ads, ErrorCode: " + errorCode);
                eventReporter.onAdError("ErrorCode: " + errorCode);
            }

            @Override
            public void onAdImpression() {
                log.debug("onAdImpression");
                eventReporter.onAdImpression();
            }
        };
        adView.setAdListener(adListener);
        try {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            // Requested is reported only after loadAd returns; if loadAd throws, an error is
            // reported instead and no request event is sent.
            eventReporter.onAdRequested();
        } catch (Exception e) {
            log.error(e);
            eventReporter.onAdError("Exception throws when loadAd. Msg: " + e.getMessage());
        }
    }

    @Override
    public final View getAdView() {
        // Null before the first load and after destroy.
        return adView;
    }

    @Override
    public final void destroy(Context context) {
        if (adView != null) {
            adView.setAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                log.warn("destroy AdView throw exception", e);
            }

            // Cleared so that getAdView returns null after destroy.
            adView = null;
        }
        adListener = null;

        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }
}
