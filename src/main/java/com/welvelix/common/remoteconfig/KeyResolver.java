package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

/**
 * Resolves which actual key should be used from remote config, based on the data in a
 * ConfigRequest and on which keys exist in the config source.
 */

public final class KeyResolver {

    private KeyExistenceCheck checker;

    /**
     * With no checker, resolveKey always returns null.
     */
    public KeyResolver() {
    }

    public KeyResolver(KeyExistenceCheck checker) {
        this.checker = checker;
    }

    final String resolveKey(ConfigRequest entry) {
        return resolveKeyWith(entry, checker);
    }

    //========================================================================================
    // Computing Key Paths
    //========================================================================================

    static String resolveKeyWith(ConfigRequest entry, KeyExistenceCheck checker) {
        // Checked before the explicit key, so even an explicit key gives null without a checker.
        if (checker == null) {
            return null;
        }
        // If an explicit key is assigned, use that immediately
        String key = entry.key;
        // The explicit key is returned without checking that it exists.
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        String[] segments = entry.segments;
        String prefix = entry.prefix;
        String[] postfixes = entry.postfixes;
        // If no explicit key is assigned, calculate a key based on the look up parent paths
        if (segments == null || segments.length <= 0) {
            return null;
        }

        // For example, with prefix "ads", segments {"main","banner"} and postfix "vip", this tries
        // ads_main_banner_vip, ads_main_banner, ads_main_vip and ads_main, then returns null at
        // level 0.
        for (int level = segments.length; level >= 0; level--) {
            // Start with all segments, then drop the last one each round to widen the key scope
            String levelResult = "";
            // Join the first "level" non-empty segments with '_'.
            for (int segment = 0; segment < level; segment++) {
                // Empty segments are skipped, so {"", "x"} gives "x" at level 2 and an empty join
                // at level 1, which ends the search.
                if (TextUtils.isEmpty(segments[segment])) {
                    continue;
                }
                if (!TextUtils.isEmpty(levelResult)) {
                    levelResult += '_';
                }
                levelResult += segments[segment];
            }
            // Return immediately if no levels are available to traverse
            if (TextUtils.isEmpty(levelResult)) {
                return null;
            }

            // Prepend the prefix, if any.
            if (!TextUtils.isEmpty(prefix)) {
                levelResult = prefix + '_' + levelResult;
            }

            // Try each postfix first, if any
            if (postfixes != null && postfixes.length > 0) {
                for (String postfix : postfixes) {
                    // Postfixes are tried in array order, all before the bare key of the same
                    // level.
                    String probeResult = levelResult + '_' + postfix;
                    if (checker.hasKey(probeResult)) {
                        return probeResult;
                    }
                }
            }

            // Then try the key without a postfix.
            if (checker.hasKey(levelResult)) {
                // Return immediately upon finding a match.
                return levelResult;
            }
        }

        return null;
    }

    //========================================================================================
    // Supporting internal classes
    //========================================================================================

    /** An interface for checking if a key exists or not. */
    public interface KeyExistenceCheck {

        /** Returns whether or not the key exists. */
        boolean hasKey(String key);
    }
}
