package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class AdRequest {
    /** The error code a failed load reports (the SDK's "no fill"). */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
