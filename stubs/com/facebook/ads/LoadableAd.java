package com.facebook.ads;

import adstandin.StandInAds;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
abstract class LoadableAd implements Ad {
    final String placementId;
    AdListener adListener;
    boolean loaded;

    LoadableAd(String placementId) {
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
}
