/*
 * Turns null or empty input into the empty string and returns any other string unchanged.
 */
package com.welvelix.common.util;

import android.text.TextUtils;

import com.welvelix.common.ThLogger;

public class StringUtils {
    private static final ThLogger logger = ThLogger.getLogger(StringUtils.class);

    public static String nullToEmpty(String source) {
        return TextUtils.isEmpty(source) ? "" : source;
    }
}
