/*
 * Looks up durations by key in a primary config and falls back to a second config. The fallback is
 * used only when it is non-null and the primary lacks the key.
 */
package com.welvelix.common.ad;

import com.welvelix.common.remoteconfig.ConfigObject;

public final class AdTimeTracker {
    ConfigObject primary;
    ConfigObject fallback;

    public AdTimeTracker(ConfigObject configObject, ConfigObject fallBackConfig) {
        primary = configObject;
        fallback = fallBackConfig;
    }

    public final long getDuration(String string) {
        if (fallback != null) {
            boolean has = primary.hasKey(string);
            if (!has) {
                return fallback.getDuration(string);
            }
        }
        return primary.getDuration(string);
    }
}
