package com.google.firebase.crashlytics.internal.unity;

/**
 * Supplies a single string on demand; ResourceUnityVersionProvider resolves it from a Context.
 */
public interface UnityVersionProvider {
    /**
     * ResourceUnityVersionProvider returns null whenever its lookup gave null.
     */
    String getUnityVersion();
}
