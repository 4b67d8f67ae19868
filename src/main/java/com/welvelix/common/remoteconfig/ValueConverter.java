package com.welvelix.common.remoteconfig;

import org.json.JSONObject;

/**
 * Converts raw values taken from a config JSON object the way JSONObject's own getters coerce them;
 * a missing or JSON null value gives null.
 */
public final class ValueConverter {

    public static String asString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Non-strings go through String.valueOf, so 5 gives "5" and true gives "true".
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    /**
     * Numbers and numeric strings, e.g. 5, "5" or "5.0", give their long value; anything else null.
     */
    public static Long asLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Parsed as a double and truncated toward zero: "5.9" gives 5, "-5.9" gives -5,
                // "NaN" gives 0 and "1e30" gives Long.MAX_VALUE.
                return Double.valueOf((String) value).longValue();
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
