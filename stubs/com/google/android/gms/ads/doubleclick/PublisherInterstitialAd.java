/*
 * Unlike the real SDK, this stub ignores the request passed to loadAd and reports every failed
 * load as ERROR_CODE_NO_FILL, whatever its cause.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import adstandin.StandInAds;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        loaded = false;
        StandInAds.load(adUnitId, () -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, message -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; a shown ad is used up. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(context, adUnitId, () -> {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdLeftApplication();
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }
}
