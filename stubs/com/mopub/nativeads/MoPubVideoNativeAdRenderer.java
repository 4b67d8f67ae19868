package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    private final MediaViewBinder mediaViewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
        this.mediaViewBinder = mediaViewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mediaViewBinder.layoutId, parent, false);
    }

    /**
     * Renders nothing, unlike MoPub's, which fills the video views.
     */
    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    /** Its ads come only through the mediation, which the stand-in does not rebuild. */
    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
