package me.zhanghai.android.materialratingbar.a;

import android.content.Context;
import android.content.res.TypedArray;

public final class b_2
{
    /**
     * Resolves a theme color attribute, giving 0 if it is unset; the array is always recycled.
     */
    public static int a(int attr, Context context)
    {
        TypedArray ta = context.obtainStyledAttributes(new int[] { attr });
        try
        {
            return ta.getColor(0, 0);
        }
        finally
        {
            ta.recycle();
        }
    }
}
