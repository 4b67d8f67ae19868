package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    /**
     * Only sets a flag here; the SDK starts its own initialization.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
