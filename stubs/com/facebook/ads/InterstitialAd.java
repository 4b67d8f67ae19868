package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class InterstitialAd extends FullScreenAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    @Override
    void onShown() {
        if (adListener != null) {
            ((InterstitialAdListener) adListener).onInterstitialDisplayed(this);
        }
    }

    @Override
    void onClosed() {
        if (adListener != null) {
            ((InterstitialAdListener) adListener).onInterstitialDismissed(this);
        }
    }
}
