package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class GooglePlayServicesAdRenderer extends MoPubVideoNativeAdRenderer {
    public GooglePlayServicesAdRenderer(MediaViewBinder mediaViewBinder) {
        super(mediaViewBinder);
    }
}
