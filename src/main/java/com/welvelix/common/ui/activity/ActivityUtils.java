/*
 * Declares an empty class; ThemeActivity only holds one instance of it.
 */
package com.welvelix.common.ui.activity;

public final class ActivityUtils {
}
