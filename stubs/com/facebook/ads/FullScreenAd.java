package com.facebook.ads;

import android.content.Context;

import adstandin.StandInAds;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
abstract class FullScreenAd implements Ad {
    final Context context;
    final String placementId;
    AdListener adListener;
    boolean loaded;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = false;
        StandInAds.load(placementId, () -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        }, message -> {
            if (adListener != null) {
                adListener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, message));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once; a shown ad is used up. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        StandInAds.showFullScreen(context, placementId, this::onShown, () -> {
            if (adListener != null) {
                adListener.onLoggingImpression(this);
            }
        }, () -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        }, this::onClosed);
        return true;
    }

    abstract void onShown();

    abstract void onClosed();

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
