package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class VideoController {
    /** The placeholder ad has no video. */
    public boolean hasVideoContent() {
        return false;
    }
}
