package com.mopub.common;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}
