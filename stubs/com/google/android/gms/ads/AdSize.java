package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
