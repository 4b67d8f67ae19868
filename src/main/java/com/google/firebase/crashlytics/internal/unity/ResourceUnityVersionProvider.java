package com.google.firebase.crashlytics.internal.unity;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

/**
 * Caches the value that CommonUtils.resolveUnityEditorVersion returns for the context, fetching it
 * only on the first call to getUnityVersion().
 */
public final class ResourceUnityVersionProvider implements UnityVersionProvider {
    private final Context context;
    private String unityVersion;
    /**
     * A separate flag is needed because the resolved value may be null, so a null check on
     * unityVersion cannot mark the lookup as done.
     */
    private boolean hasRead = false;

    /**
     * The context is kept and read only on the first getUnityVersion call.
     */
    public ResourceUnityVersionProvider(Context context) {
        this.context = context;
    }

    @Override
    public final String getUnityVersion() {
        // Resolved once from the context and cached afterwards.
        if (!this.hasRead) {
            this.unityVersion = CommonUtils.resolveUnityEditorVersion(this.context);
            // Setting the flag after the lookup means a null result is cached too, so the lookup
            // is never repeated.
            this.hasRead = true;
        }
        return this.unityVersion;
    }
}
