/*
 * Wraps a MoPub banner view behind the app's BannerAdProvider contract. The constructor fixes the
 * ad unit and snaps the requested height to one of four MoPub banner sizes. Each load call tears
 * down any previous view, then builds, wires and loads a fresh one. A listener created per load
 * forwards load, failure and click callbacks to the shared eventReporter; expand and collapse are
 * only logged. destroy detaches the listener before destroying the view, so no callback reaches a
 * torn-down provider.
 */
package com.welvelix.common.ad.mopub.provider;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ThLogger;

public final class MopubBannerProvider extends BannerAdProvider {
    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2A001F113D251709010A161E03261500190D3B0204"));

    private MoPubView adView;
    private MoPubView.BannerAdListener bannerAdListener;

    private String adUnitId;
    private MoPubView.MoPubAdSize adSize;

    public MopubBannerProvider(Context context, ProviderEntity adConfig, String adUnitId, AdSize2 adSize) {
        super(context, adConfig);
        this.adUnitId = adUnitId;

        MoPubView.MoPubAdSize moPubAdSize;
        // The largest size whose threshold the height reaches is chosen. A height of 300 gives
        // HEIGHT_280, 260 gives HEIGHT_250 and 100 gives HEIGHT_90. A height of 40, or a null
        // adSize, gives HEIGHT_50.
        if (adSize != null) {
            int adHeight = adSize.height;
            if (adHeight >= 280) {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_280;
            } else if (adHeight >= 250) {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_250;
            } else if (adHeight >= 90) {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_90;
            } else {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
            }
        } else {
            moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
        }
        this.adSize = moPubAdSize;
    }

    @Override
    public final View getAdView() {
        // Null before the first load and after destroy.
        return adView;
    }

    @Override
    public final void load(Context context) {
        // Once destroyed, load does nothing, so a destroyed provider cannot start a new request.
        if (destroyed) {
            logger.warn("Provider is destroyed, loadAd:" + adConfig);
            return;
        }

        // The old listener is cleared first so that a late callback from the discarded view cannot
        // report on the new request. A throwing destroy is only logged, so the reload still goes
        // ahead.
        if (adView != null) {
            adView.setBannerAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
        }

        // Built from the provider's stored context, not from the context passed to load.
        adView = new MoPubView(this.context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        bannerAdListener = new MoPubView.BannerAdListener() {
            @Override
            public final void onBannerLoaded(MoPubView banner) {
                logger.debug("onAdLoaded");
                eventReporter.onAdLoaded();
            }

            @Override
            public final void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                logger.debug("Failed to load MopubBanner ads, errorCode:" + errorCode);

                eventReporter.onAdError("Error code: " + errorCode);
            }

            @Override
            public final void onBannerClicked(MoPubView banner) {
                logger.debug("onBannerClicked");

                eventReporter.onAdClicked();
            }

            @Override
            public final void onBannerExpanded(MoPubView banner) {
                logger.debug("onBannerExpanded");
            }

            @Override
            public final void onBannerCollapsed(MoPubView banner) {
                logger.debug("onBannerCollapsed");
            }
        };

        adView.setBannerAdListener(bannerAdListener);

        try {
            adView.loadAd();
            // Reached only if loadAd returns normally; if loadAd throws, the request is reported
            // as an error instead of as requested.
            eventReporter.onAdRequested();
        } catch (Exception e) {
            logger.error(e);
            eventReporter.onAdError("LoadAd error:" + e.getMessage());
        }
    }

    @Override
    public final void destroy(Context context) {
        if (adView != null) {
            adView.setBannerAdListener(null);
            try {
                adView.destroy();
            } catch (Exception e) {
                logger.warn("destroy AdView throw exception", e);
            }
            // Nulling the view makes getAdView return null and keeps a repeated destroy from
            // touching the old view again.
            adView = null;
        }
        bannerAdListener = null;
        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final long getRequestTimeout() {
        // Requests are allowed one minute (60,000 ms).
        return DateUtils.MINUTE_IN_MILLIS;
    }
}
