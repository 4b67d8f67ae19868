/*
 * Reads typed values out of JSON objects for ConfigObject. Each lookup passes the requested key or
 * key sequence to KeyResolver, together with a callback that checks the JSON object. It then
 * fetches whatever the resolved key holds and converts it through ValueConverter. String results
 * go on to ConfigValueParser for booleans and durations, and arrays to its toStringArray. Missing
 * or unconvertible values fall back to a default, 0 or null.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads typed values from JSON, resolving keys through KeyResolver with the configured postfix
 * before lookup.
 */
public final class ConfigReader {
    private ConfigValueParser parser;
    private String keyPostfix;

    public ConfigReader(ConfigValueParser parser, String keyPostfix) {
        this.parser = parser;
        this.keyPostfix = keyPostfix;
    }

    private Object getRaw(JSONObject object, final String key) {
        return resolveRaw(object, new String[]{key});
    }

    private Object resolveRaw(final JSONObject object, final String[] keys_in_sequence) {
        String resolved_key = KeyResolver.resolveKeyWith(
                new ConfigRequest(null, keys_in_sequence, keyPostfix),
                new KeyResolver.KeyExistenceCheck() {
                    @Override
                    public boolean hasKey(String key) {
                        return object.has(key);
                    }
                }
        );

        // An empty or null resolved key means no key matched and yields null; opt also returns
        // null for a key that is absent.
        return TextUtils.isEmpty(resolved_key) ? null : object.opt(resolved_key);
    }

    public final String getString(JSONObject object, String key, String defValue) {
        String res = ValueConverter.asString(getRaw(object, key));
        if (res != null) {
            return res;
        }

        return defValue;
    }

    public final long getLong(JSONObject object, String key) {
        Long res = ValueConverter.asLong(getRaw(object, key));
        // When asLong gives null the result is 0, so a stored 0 and a missing key look the same.
        return res != null ? res : 0;
    }

    private JSONArray getArray(JSONObject object, String key) {
        Object o = getRaw(object, key);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        }
        return null;
    }

    private JSONObject getObject(JSONObject object, String key) {
        Object o = getRaw(object, key);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        return null;
    }

    public final ConfigObject getSubConfig(JSONObject object, String key) {
        JSONObject subjson = getObject(object, key);
        // Nested objects share this reader, so postfix and parser carry over.
        return subjson == null ? null : new ConfigObject(subjson, this);
    }

    public final boolean getBoolean(JSONObject object, String key, boolean defValue) {
        // A null default leaves the unset case to parseBoolean, which returns defValue for null.
        String o = getString(object, key, null);
        return parser.parseBoolean(o, defValue);
    }

    public final long getDuration(JSONObject object, String key) {
        // A missing value reaches parseDurationMillis as null and comes back as 0.
        String o = getString(object, key, null);
        return parser.parseDurationMillis(o);
    }

    public final String[] getStringArray(JSONObject object, String key) {
        JSONArray array = getArray(object, key);
        if (array != null) {
            return parser.toStringArray(array);
        }
        return null;
    }

    public final List<Pair<String, Long>> getPairs(JSONObject object, String key) {
        // Returns null when key does not hold an object; otherwise lists the entries of that
        // object whose durations are positive.
        return ConfigValueParser.listPositiveDurations(getSubConfig(object, key));
    }

    private String resolveString(JSONObject object, final String[] keys_in_sequence) {
        String res = ValueConverter.asString(resolveRaw(object, keys_in_sequence));
        if (res != null) {
            return res;
        }
        return null;
    }

    public final boolean getBooleanForKeys(JSONObject object, final String[] keys_in_sequence) {
        String res = resolveString(object, keys_in_sequence);
        return parser.parseBoolean(res, false);
    }
}
