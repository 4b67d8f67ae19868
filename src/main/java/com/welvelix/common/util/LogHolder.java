/*
 * Holds only a private logger tagged with this class; it has no methods.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThLogger;

public class LogHolder {
    private static final ThLogger logger = ThLogger.getLogger(LogHolder.class);
}
