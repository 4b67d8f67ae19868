package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public abstract class NativeAdBase extends LoadableAd {

    NativeAdBase(Context context, String placementId) {
        super(placementId);
    }
}
