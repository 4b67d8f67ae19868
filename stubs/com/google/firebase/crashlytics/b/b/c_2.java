// Stand-in for the Crashlytics helper the Crashlytics file that came along calls (not served).
// Crash reporting isn't part of this build, so there is no version to report for a context.
package com.google.firebase.crashlytics.b.b;

import android.content.Context;

public final class c_2 {
    public static String i(Context context) {
        return null;
    }
}
