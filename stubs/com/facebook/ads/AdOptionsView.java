package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class AdOptionsView extends LinearLayout {
    /**
     * Shows nothing here and ignores the ad; the SDK's view shows the AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
