package com.mopub.common.logging;

import android.util.Log;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class MoPubLog {
    private MoPubLog() {
    }

    public static void log(AdLogEvent event, Object... args) {
        Log.d("MoPub", event + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
    }

    public enum AdLogEvent {
        LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, SHOW_ATTEMPTED, SHOW_SUCCESS, CLICKED, CUSTOM
    }

    public enum LogLevel {
        DEBUG, NONE
    }
}
