package com.google.firebase.crashlytics.internal.unity;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

/**
 * Caches the value that CommonUtils.resolveUnityEditorVersion returns for the context, fetching it
 * only on the first call to getUnityVersion().
 */
public final class ResourceUnityVersionProvider implements UnityVersionProvider {
    private final Context a;
    private String c;
    private boolean b = false;

    public ResourceUnityVersionProvider(Context context) {
        this.a = context;
    }

    @Override
    public final String getUnityVersion() {
        // Resolved once from the context and cached afterwards.
        if (!this.b) {
            this.c = CommonUtils.resolveUnityEditorVersion(this.a);
            // Setting the flag after the lookup means a null result is cached too, so the lookup
            // is never repeated.
            this.b = true;
        }
        String str = this.c;
        if (str != null) {
            return str;
        }
        return null;
    }
}
