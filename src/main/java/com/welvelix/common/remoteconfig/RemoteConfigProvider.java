/*
 * Adapts the static RemoteConfig to the RemoteConfigSource interface, with null standing for a
 * missing value in both getString and getUnsetValue.
 */
package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLogger;

import org.json.JSONArray;

public final class RemoteConfigProvider implements RemoteConfigSource {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("3307060A3435130A001B011C0818010608223A13150F0A1D"));
    private static final String noDefault = null;

    @Override
    public String getString(String key) {
        return RemoteConfig.getString(key, noDefault);
    }

    @Override
    public JSONArray getJsonArray(String key) {
        return RemoteConfig.getArray(key);
    }

    @Override
    public boolean hasValue(String key) {
        // True exactly when getString would return non-null. Before init, RemoteConfig returns the
        // null default, so every key reads as absent.
        return RemoteConfig.getString(key, null) != null;
    }

    @Override
    public String getUnsetValue() {
        return noDefault;
    }

    @Override
    public boolean isAvailable() {
        return RemoteConfig.isInited();
    }

    @Override
    public void refresh() {
        RemoteConfig.refresh();
    }

    @Override
    public String getVersionId() {
        // Returns the text 0 before init, because RemoteConfig.getVersionId returns 0 then.
        return String.valueOf(RemoteConfig.getVersionId());
    }

}
