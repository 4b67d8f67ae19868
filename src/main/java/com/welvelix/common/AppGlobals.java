package com.welvelix.common;

import android.content.Context;
import android.os.Handler;

/**
 * Holds objects shared across the whole app.
 */
public final class AppGlobals {
    // Shared handler.
    public static Handler handler;

    // Shared context.
    public static Context context;
}
