/*
 * Converts dp to whole pixels as dp times display density, rounded; 10dp at density 1.5 gives 15.
 */
package com.welvelix.common.util;

import android.content.Context;

public final class DimensionUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
