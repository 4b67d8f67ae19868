package com.welvelix.common.remoteconfig;

import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps one JSON object and delegates all typed reads to the shared reader, keeping its key postfix
 * and parser for nested objects.
 */
public final class ConfigObject {
    public JSONObject json;
    private ConfigReader reader;

    public ConfigObject(JSONObject json, ConfigReader reader) {
        this.json = json;
        this.reader = reader;
    }

    public final boolean hasKey(String key) {
        return json.has(key);
    }

    public final String getString(String key, String defValue) {
        return reader.getString(json, key, defValue);
    }

    public final long getLong(String key) {
        return reader.getLong(json, key);
    }

    /**
     * Returns null when the key is missing or not a JSON object.
     */
    public final ConfigObject getObject(String key) {
        return reader.getSubConfig(json, key);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return reader.getBoolean(json, key, defValue);
    }

    public final long getDuration(String key) {
        return reader.getDuration(json, key);
    }

    public final List<Pair<String, Long>> getPairs(String key) {
        return reader.getPairs(json, key);
    }

    public final String[] getStringArray(String key) {
        return reader.getStringArray(json, key);
    }

    /**
     * Reads the key resolved from the path segments in keys as a YES/NO boolean, false when
     * none resolve.
     */
    public final boolean getBooleanByPath(String[] keys) {
        return reader.getBooleanForKeys(json, keys);
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
