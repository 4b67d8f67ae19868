package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
