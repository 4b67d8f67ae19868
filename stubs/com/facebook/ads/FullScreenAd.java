package com.facebook.ads;

import android.content.Context;

import adstandin.StandInAds;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
abstract class FullScreenAd extends LoadableAd {
    final Context context;

    FullScreenAd(Context context, String placementId) {
        super(placementId);
        this.context = context;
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
