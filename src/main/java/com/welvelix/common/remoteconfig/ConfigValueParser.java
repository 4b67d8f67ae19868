/*
 * Interprets config strings as booleans, durations and string arrays. A value may list
 * alternatives separated by |. With [min,max] ranges, the alternative whose range holds
 * fixedRandomNumber wins, so the same number always gets the same choice. Otherwise one
 * alternative is drawn at random by {n} weights on each call. A null value, or one equal to
 * sentinelValue, counts as unset and yields the caller's default. Malformed alternatives and
 * durations are logged and then skipped or mapped to the default.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;
import android.util.Pair;

import com.welvelix.common.ThLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public final class ConfigValueParser {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("350A020B2B02350801090D3831170B1A0A343E1505021D"));
    private final String EMPTY_MARK = "$$EMPTY$$";
    private final String PIPE_REGEX = "\\|";
    private final String PIPE = "|";
    private final String YES_STRING = "YES";
    private final String NO_STRING = "NO";
    private final String OPEN_BRACE = "{";
    private final String CLOSE_BRACE = "}";
    private final String OPEN_BRACKET = "[";
    private final String CLOSE_BRACKET = "]";
    private final String COMMA = ",";
    private final String ARROW = "->";
    /**
     * The -1 initializer is always replaced by the constructor argument. A negative value makes
     * pickByFixedNumber choose nothing.
     */
    private int fixedRandomNumber = -1;
    /**
     * Raw value that isUnset treats the same as null.
     */
    private String sentinelValue;

    public ConfigValueParser(int fixedRandomNumber, String sentinelValue) {
        this.fixedRandomNumber = fixedRandomNumber;
        this.sentinelValue = sentinelValue;
    }

    public final boolean parseBoolean(String value, boolean defValue) {
        if (isUnset(value)) {
            return defValue;
        }
        // The value is trimmed first, so " yes " works. Alternatives are resolved before the
        // comparison: YES{3}|NO{1} has weights 3 and 1 and gives true about three times in four.
        String booleanStr = resolveValue(value.trim());
        if (YES_STRING.equalsIgnoreCase(booleanStr)) {
            return true;
        }

        if (NO_STRING.equalsIgnoreCase(booleanStr)) {
            return false;
        }

        // 如果都没有获取到， 使用默认行为
        log.error("Boolean string " + booleanStr + ", return default value");
        return defValue;
    }

    public final long parseDurationMillis(String value) {
        if (isUnset(value)) {
            return 0;
        }
        // Example: 15m gives 15 * 60 * 1000 = 900000 ms. A bare number without s, m, h or d is
        // rejected and yields 0, as is $$EMPTY$$, which resolves to an empty string.
        String timeStr = resolveValue(value.trim());
        boolean valid = false;
        // resolveValue returns null when no range alternative holds fixedRandomNumber.
        if (timeStr == null) {
            log.error("TimeStr is null");
        } else {
            String num = null;
            long res = -1;
            try {
                // The suffix test looks only at the last character, so 2ms is read as seconds with
                // the prefix 2m and fails. A lone s fails the same way, with an empty prefix.
                if (timeStr.endsWith("s")) {
                    num = timeStr.substring(0, timeStr.length() - 1);
                    // A non-numeric prefix such as "xs" or "1.5s" throws NumberFormatException and
                    // counts as a wrong format.
                    res = 1000 * Long.valueOf(num);
                    valid = true;
                } else if (timeStr.endsWith("m")) {
                    num = timeStr.substring(0, timeStr.length() - 1);
                    res = 1000 * 60 * Long.valueOf(num);
                    valid = true;
                } else if (timeStr.endsWith("h")) {
                    num = timeStr.substring(0, timeStr.length() - 1);
                    res = 1000 * 60 * 60 * Long.valueOf(num);
                    valid = true;
                } else if (timeStr.endsWith("d")) {
                    num = timeStr.substring(0, timeStr.length() - 1);
                    // The int product 86400000 fits in an int, and multiplying it by the Long is
                    // done in long arithmetic.
                    res = 1000 * 60 * 60 * 24 * Long.valueOf(num);
                    valid = true;
                } else {
                    log.error("Unexpected timeStr:" + timeStr);
                }
            } catch (NumberFormatException e) {
                log.error(e);
            }

            // negative durations count as a wrong format
            if (valid && res >= 0) {
                return res;
            }

        }

        // 如果都没有获取到， 使用默认行为
        log.error("Time string is in wrong format: " + timeStr + ", return default value");
        return 0;
    }

    /**
     * Collects the keys whose durations are positive. Zero, negative and malformed durations all
     * come out as 0, so they are all left out. Null input gives null, and an object with no such
     * keys gives an empty list.
     */
    public static List<Pair<String, Long>> listPositiveDurations(ConfigObject configObject) {
        if (configObject == null) {
            return null;
        }
        List<Pair<String, Long>> result = new ArrayList<>();
        Iterator<String> itr = configObject.json.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            long val = configObject.getDuration(key);
            if (val > 0) {
                result.add(new Pair(key, val));
            }
        }
        return result;
    }

    /**
     * Each element is trimmed and passed through resolveRangeValue, so A[0,49] is kept as A only
     * when fixedRandomNumber is 0 to 49. Empty and missed elements are dropped, and a
     * JSONException makes the whole result null.
     */
    public final String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<String> res = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String originString = jsonArray.getString(i);
                String s = resolveRangeValue(originString);
                if (!TextUtils.isEmpty(s)) {
                    res.add(s);
                }
            }
            return res.toArray(new String[0]);
        } catch (JSONException e) {
            log.error(e);
        }

        return null;
    }

    /**
     * Unlike resolveValue, this handles a single value with one range and no |. Text after ] is
     * dropped. A missing ] or a non-integer bound is caught and yields null.
     */
    private String resolveRangeValue(String originString) {
        originString = originString.trim();
        if (TextUtils.isEmpty(originString)) {
            return null;
        }

        if (originString.contains(OPEN_BRACKET)) {
            try {
                String rangeString = originString.substring(originString.indexOf(OPEN_BRACKET) + 1, originString.indexOf(CLOSE_BRACKET));
                String[] rangeStringArray = rangeString.trim().split(",");
                if (rangeStringArray.length != 2) {
                    log.error("Cannot get range from " + rangeString);
                    return null;
                }

                int minValue = Integer.valueOf(rangeStringArray[0].trim());
                int maxValue = Integer.valueOf(rangeStringArray[1].trim());
                // Bounds are inclusive, so the number 49 hits both [0,49] and [49,99].
                if (minValue <= fixedRandomNumber && maxValue >= fixedRandomNumber) {
                    return originString.substring(0, originString.indexOf(OPEN_BRACKET));
                }

                log.debug("User random number doesn't hit. FixedRandomNumber: " + fixedRandomNumber + ", Range: " + rangeString);
                return null;

            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }

        return originString;
    }

    /**
     * One | alternative and its {n} weight; an alternative without braces gets weight 1.
     */
    final class WeightedEntry {
        String value;
        int weight;

        WeightedEntry(String value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * One | alternative and its [min,max] range. An alternative without brackets keeps 0 and 0, so
     * it matches only when fixedRandomNumber is 0.
     */
    final class RangeEntry {
        String value;
        int min;
        int max;

        RangeEntry(String value, int min, int max) {
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }

    // ThS|ThE|ThB|ThM
    // {10}|ThS|ThE|ThB|ThM{1}
    // 若没有设置权重，按均等概率去取
    final boolean isUnset(String rawValue) {
        // Only exact, case-sensitive equality with sentinelValue counts, so a padded copy of it is
        // treated as a real value.
        return rawValue == null || TextUtils.equals(rawValue, sentinelValue);
    }

    final String resolveValue(String value) {
        String result = value;

        // A single [ anywhere switches every alternative to range mode. In A{2}|B[0,9] the braces
        // are therefore not parsed, and A{2} gets the range 0 to 0.
        if (value.contains(PIPE)) {
            if (value.contains(OPEN_BRACKET)) {
                result = parseRangeChoice(value);
            } else {
                result = parseWeightedChoice(value);
            }
        }

        // Checks the original value, so the marker works only when it is the whole value, not as a
        // chosen alternative.
        if (EMPTY_MARK.equals(value)) {
            result = "";
        }

        return result;
    }

    private String parseWeightedChoice(String value) {
        if (value == null) {
            return null;
        }
        if (value.contains(PIPE)) {
            // split drops trailing empty strings, so A|B| has two alternatives. A leading or
            // doubled | leaves an empty alternative of weight 1, and that alternative can be
            // chosen.
            String[] dataArray = value.split(PIPE_REGEX);
            List<WeightedEntry> weightedEntries = new ArrayList<>();
            for (String dataWithWeight : dataArray) {
                dataWithWeight = dataWithWeight.trim();
                int weight = 1;
                if (dataWithWeight.contains(OPEN_BRACE)) {
                    try {
                        String weightString = dataWithWeight.substring(dataWithWeight.indexOf(OPEN_BRACE) + 1, dataWithWeight.indexOf(CLOSE_BRACE));
                        weight = Integer.valueOf(weightString);
                        dataWithWeight = dataWithWeight.substring(0, dataWithWeight.indexOf(OPEN_BRACE));
                    } catch (Exception e) {
                        log.error(e);
                        // A weight that lacks } or is not an integer drops the alternative instead
                        // of falling back to weight 1.
                        continue;
                    }
                }
                weightedEntries.add(new WeightedEntry(dataWithWeight, weight));
            }

            String chosen = chooseWeighted(weightedEntries);
            return chosen;

        }

        return null;
    }

    private static String chooseWeighted(List<WeightedEntry> weightedEntries) {
        int totalWeight = 0;
        for (WeightedEntry weightedEntry : weightedEntries) {
            totalWeight += weightedEntry.weight;
        }
        log.debug("Total weight: " + totalWeight);
        // Draws 0 to totalWeight - 1 from a fresh Random, so repeated reads can differ. With
        // weights 3 and 1 the total is 4: draws 0 to 2 pick the first entry and 3 picks the
        // second.
        int randomNumber = (new Random()).nextInt(totalWeight);
        log.debug("randomNumber: " + randomNumber);

        int accumulatedNumber = 0;
        for (WeightedEntry weightedEntry : weightedEntries) {
            accumulatedNumber += weightedEntry.weight;
            if (randomNumber < accumulatedNumber) {
                log.debug("DataWithWeightChosen: " + weightedEntry.value);
                return weightedEntry.value;
            }
        }

        return null;
    }

    private String parseRangeChoice(String value) {
        if (value.contains(PIPE)) {
            String[] dataArray = value.split(PIPE_REGEX);
            List<RangeEntry> rangeEntries = new ArrayList<>();
            for (String dataWithRange : dataArray) {
                dataWithRange = dataWithRange.trim();
                int minRandomValue = 0;
                int maxRandomValue = 0;
                if (dataWithRange.contains(OPEN_BRACKET)) {
                    try {
                        String rangeString = dataWithRange.substring(dataWithRange.indexOf(OPEN_BRACKET) + 1, dataWithRange.indexOf(CLOSE_BRACKET));
                        String[] rangeStringArray = rangeString.trim().split(",");
                        // A range without exactly two comma-separated parts, or with a non-integer
                        // bound, drops only this alternative.
                        if (rangeStringArray.length != 2) {
                            log.error("Cannot get range from " + rangeString);
                            continue;
                        }

                        minRandomValue = Integer.valueOf(rangeStringArray[0].trim());
                        maxRandomValue = Integer.valueOf(rangeStringArray[1].trim());
                        dataWithRange = dataWithRange.substring(0, dataWithRange.indexOf(OPEN_BRACKET));
                    } catch (Exception e) {
                        log.error(e);
                        continue;
                    }
                }
                rangeEntries.add(new RangeEntry(dataWithRange, minRandomValue, maxRandomValue));
            }

            String chosen = pickByFixedNumber(rangeEntries);
            return chosen;

        }

        return null;
    }

    private String pickByFixedNumber(List<RangeEntry> rangeEntries) {
        // A negative number cannot be placed in any range, so nothing is chosen.
        if (fixedRandomNumber < 0) {
            log.error("mFixedRandomNumber not initialized");
            return null;
        }
        log.debug("mFixedRandomNumber: " + fixedRandomNumber);

        // When ranges overlap, the first match wins. When none holds the number the result is
        // null, which parseBoolean turns into its default and parseDurationMillis into 0.
        for (RangeEntry rangeEntry : rangeEntries) {
            if (fixedRandomNumber >= rangeEntry.min && fixedRandomNumber <= rangeEntry.max) {
                log.debug("Choose " + rangeEntry.value);
                return rangeEntry.value;
            }
        }

        return null;
    }

}
