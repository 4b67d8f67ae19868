/*
 * Looks up a color attribute in the context's current theme and returns its resolved color value.
 */
package me.zhanghai.android.materialratingbar.internal;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeUtils
{
    public static int getColorFromAttrRes(int attr, Context context)
    {
        TypedArray ta = context.obtainStyledAttributes(new int[] { attr });
        try
        {
            // Returns 0 when the theme leaves the attribute undefined.
            return ta.getColor(0, 0);
        }
        finally
        {
            // The finally block releases the TypedArray even if getColor throws.
            ta.recycle();
        }
    }
}
