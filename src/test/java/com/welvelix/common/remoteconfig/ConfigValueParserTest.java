/*
 * Tests ConfigValueParser on its own and through RemoteConfigController. The parser is built with
 * a user number and an unset marker. Values can be booleans, durations, choices weighted in
 * braces, or choices by range in brackets that are matched against the user number. The controller
 * reads keys from a map-backed source, tries region-postfixed keys inside objects first, and falls
 * back to caller defaults when no range matches.
 */
package com.welvelix.common.remoteconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigValueParserTest {
    /**
     * 50 is the user number checked against bracketed ranges; "UNSET" is the marker that means a
     * value is unset.
     */
    private final ConfigValueParser parser = new ConfigValueParser(50, "UNSET");

    @Test
    public void booleansAndDurations() {
        // Surrounding spaces and case are ignored; any word that is neither yes nor no gives back
        // the default.
        assertTrue(parser.parseBoolean(" yes ", false));
        assertFalse(parser.parseBoolean("No", true));
        assertTrue(parser.parseBoolean("maybe", true));
        assertTrue(parser.parseBoolean(null, true));
        // The source's unset value marks a value as unset.
        assertTrue(parser.parseBoolean("UNSET", true));

        // The suffix s, m, h or d sets the unit. An unknown unit, a negative number or a fraction
        // gives 0.
        assertEquals(30_000, parser.parseDurationMillis("30s"));
        assertEquals(120_000, parser.parseDurationMillis("2m"));
        assertEquals(3 * 3_600_000, parser.parseDurationMillis("3h"));
        assertEquals(2 * 86_400_000L, parser.parseDurationMillis("2d"));
        assertEquals(0, parser.parseDurationMillis("5w"));
        assertEquals(0, parser.parseDurationMillis("-1s"));
        assertEquals(0, parser.parseDurationMillis("1.5h"));
    }

    @Test
    public void choicesByWeightAndByUserNumber() throws Exception {
        // The call is repeated so that any pick of A would show; with a weight of 0, A is never
        // chosen over B.
        for (int i = 0; i < 20; i++) {
            assertEquals("B", parser.resolveValue("A{0}|B{2}"));
        }
        // 50 falls in [50,99], so B is picked.
        assertEquals("B", parser.resolveValue("A[0,49]|B[50,99]"));
        // With a user number of 49, [0,49] holds it and A is picked.
        assertEquals("A", new ConfigValueParser(49, "").resolveValue("A[0,49]|B[50,99]"));
        // The $$EMPTY$$ token stands for an empty string.
        assertEquals("", parser.resolveValue("$$EMPTY$$"));
        // With user number 50, x[0,10] misses and is dropped, y[40,60] holds 50 and gives y, z has
        // no range and is kept, and the empty entry is dropped.
        assertArrayEquals(new String[] {"y", "z"},
                parser.toStringArray(new JSONArray("[\"x[0,10]\", \"y[40,60]\", \"z\", \"\"]")));

        // No range holds the user's number: callers get their defaults.
        assertTrue(parser.parseBoolean("NO[0,9]|NO[10,19]", true));
        Map<String, String> values = new HashMap<>();
        values.put("Ranged", "on[0,9]|off[10,19]");
        values.put("Text", "100% sure");
        values.put("Obj", "{\"Enabled_CN\": \"NO\", \"Enabled\": \"YES\", \"Mute\": \"YES\"}");
        // Region CN makes object reads look for keys ending in _CN first.
        RemoteConfigController impl = new RemoteConfigController();
        impl.initialize(new MapSource(values), parser, "CN");
        assertEquals("default", impl.getString(new ConfigRequest(null, new String[] {"Ranged"}), "default"));
        // Text that isn't a JSON object gives no ConfigObject.
        assertNull(impl.getConfig(new ConfigRequest(null, new String[] {"Text"})));
        // Keys inside an object are read with the region postfix first.
        ConfigObject object = impl.getConfig(new ConfigRequest(null, new String[] {"Obj"}));
        assertFalse(object.getBoolean("Enabled", true));
        // Mute holds YES, not an object, yet the lookup along the longer path still gives true.
        assertTrue(object.getBooleanByPath(new String[] {"Mute", "Interstitial"}));
        // A number stored as a string is read as a long.
        assertEquals(7, impl.getConfigObject(new JSONObject("{\"n\": \"7\"}")).getLong("n"));
    }

    /**
     * Serves plain strings from a map and never serves arrays. It always reports itself available,
     * refreshes as a no-op, and gives the same unset marker as the parser.
     */
    private static final class MapSource implements RemoteConfigSource {
        private final Map<String, String> values;

        MapSource(Map<String, String> values) {
            this.values = values;
        }

        @Override public String getString(String key) { return values.get(key); }
        @Override public JSONArray getJsonArray(String key) { return null; }
        @Override public boolean hasValue(String path) { return values.containsKey(path); }
        @Override public boolean isAvailable() { return true; }
        @Override public void refresh() { }
        @Override public String getVersionId() { return "1"; }
        @Override public String getUnsetValue() { return "UNSET"; }
    }
}
