/*
 * Looks up one theme attribute in the context's theme and returns its resource id, or defResId
 * when unset, recycling the TypedArray before returning.
 */
package com.welvelix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeAttributes {
    public static int getStyledResourceId(Context context, int attrId, int defResId) {
        int value;
        TypedArray ta = context.obtainStyledAttributes(new int[]{attrId});
        value = ta.getResourceId(0, defResId);
        ta.recycle();
        return value;
    }
}
