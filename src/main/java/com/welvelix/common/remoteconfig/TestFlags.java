/*
 * Reads two boolean test switches from one shared "app_remote_config" store through
 * ProcessSafePreferences with the caller's context; each switch is false when unset.
 */
package com.welvelix.common.remoteconfig;

import android.content.Context;

import com.welvelix.common.ProcessSafePreferences;

/**
 * Flags for remote config test settings, read from the "app_remote_config" preferences.
 */
public final class TestFlags {
    private static final ProcessSafePreferences PREFS = new ProcessSafePreferences("app_remote_config");

    public static boolean isTestEnabled(Context context) {
        return PREFS.getBoolean(context, "test_enabled", false);
    }

    public static boolean isForceRefreshEnabled(Context context) {
        return PREFS.getBoolean(context, "force_refresh_enabled", false);
    }
}
