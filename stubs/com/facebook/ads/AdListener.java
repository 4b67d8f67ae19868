package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
