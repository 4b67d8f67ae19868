package com.mopub.nativeads;

import android.view.View;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
class StaticNativeAd extends BaseNativeAd {
    /**
     * Fixed texts; the body shows the ad unit id.
     */
    final String title = "Ad";
    final String text;
    final String callToAction = "Open";

    StaticNativeAd(String adUnitId) {
        text = adUnitId;
    }

    /** The placeholder's impression when shown, its click when tapped. */
    @Override
    public void prepare(View view) {
        view.setOnClickListener(v -> notifyAdClicked());
        StandInAds.reportImpressionOnAttach(view, this::notifyAdImpressed);
    }

    @Override
    public void clear(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void destroy() {
    }
}
