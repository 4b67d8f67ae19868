package com.mopub.common;

import android.content.Context;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class MoPub {
    private static SdkConfiguration sdkConfiguration;

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        sdkConfiguration = configuration;
        if (listener != null) {
            StandInAds.post(listener::onInitializationFinished);
        }
    }
}
