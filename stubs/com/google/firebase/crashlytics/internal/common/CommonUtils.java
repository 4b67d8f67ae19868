// Stand-in for the Crashlytics helper the Crashlytics file that came along calls (not served).
// Crash reporting isn't part of this build, so there is no version to report for a context.
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;

public final class CommonUtils {
    public static String resolveUnityEditorVersion(Context context) {
        return null;
    }
}
