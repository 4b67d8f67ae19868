/*
 * Persists three remote-config values in a store shared through ProcessSafePreferences: the last
 * config id sent with each fetch, the config JSON text restored on start, and the last refresh
 * time used to throttle fetches.
 */
package com.welvelix.common.remoteconfig;

import android.content.Context;

import com.welvelix.common.ProcessSafePreferences;

public final class ConfigCache {
    private static ProcessSafePreferences prefs = new ProcessSafePreferences("think_remote_config");

    public static String getLastConfigId(Context context) {
        return prefs.getString(context, "last_config_id");
    }

    public static void saveLastConfigId(Context context, String id) {
        prefs.putString(context, "last_config_id", id);
    }

    public static String getConfigContent(Context context) {
        return prefs.getString(context, "config_content");
    }

    public static void saveConfigContent(Context context, String content) {
        prefs.putString(context, "config_content", content);
    }

    public static long getLastRefreshTime(Context context) {
        // Defaults to 0 when nothing is stored, so RemoteConfig sees a very large elapsed time and
        // fetches.
        return prefs.getLong(context, "last_refresh_time", 0);
    }

    public static void saveLastRefreshTime(Context context, long time) {
        prefs.putLong(context, "last_refresh_time", time);
    }
}
