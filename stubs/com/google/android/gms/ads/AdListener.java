package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
