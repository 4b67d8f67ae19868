/*
 * Loads a standard Google Mobile Ads banner view for one unit id and size, reported under the type
 * name NativeBanner. It forwards the view's open, load, error and impression events to the
 * inherited event reporter. Each load discards the old view and its listener before building a new
 * one, and destroy releases the view before the base cleanup.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;

public final class AdmobNativeBannerAdProvider extends BannerAdProvider {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("260B020B3D2917130619011D0618090A1D253B14261500190D3B0204"));

    private AdView adView;
    private String adUnitId;
    private AdSize adSize;

    public AdmobNativeBannerAdProvider(Context context, ProviderEntity providerEntity,
                                   String adUnitId, AdSize adSize) {
        super(context, providerEntity);

        this.adUnitId = adUnitId;
        this.adSize = adSize;
    }

    @Override
    public final void load(Context context) {
        // A destroyed provider ignores load, so no view is created after destroy.
        if (destroyed) {
            log.warn("Provider is destroyed, loadAd:" + adConfig);
            return;
        }

        log.debug("loadAds");
        if (adView != null) {
            // The old view's listener is removed before the view is destroyed, so no late events
            // from it reach the reporter.
            adView.setAdListener(null);
            adView.destroy();
        }

        adView = new AdView(this.context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        // The listener is local; only the view holds a reference to it.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                log.debug("onAdOpened, " + adConfig);
                // Opening the ad is reported as a click.
                eventReporter.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                log.debug("onAdLoaded, " + adConfig);
                eventReporter.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log.warn("Failed to load Admob ads, errorCode:" + errorCode + ", " + adConfig);
                eventReporter.onAdError("ErrorCode: " + errorCode);
            }

            @Override
            public void onAdImpression() {
                log.verbose("==> onAdImpression, " + adConfig);
                eventReporter.onAdImpression();
            }
        };
        adView.setAdListener(adListener);
        try {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            // Requested is reported only if loadAd did not throw; a throw becomes an error event
            // instead.
            eventReporter.onAdRequested();
        } catch (Exception e) {
            log.error(e);
            eventReporter.onAdError("Exception happened when loadAd, ErrorMsg: " + e.getMessage());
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
            adView.destroy();
            adView = null;
        }

        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final String getTypeName() {
        // Overrides the type name so these providers report as NativeBanner even though they
        // extend BannerAdProvider.
        return "NativeBanner";
    }
}
