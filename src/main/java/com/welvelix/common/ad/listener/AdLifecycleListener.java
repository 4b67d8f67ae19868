package com.welvelix.common.ad.listener;

/**
 * Callback for the outcome of loading an ad: exactly one of the two methods is expected per load.
 */
public interface AdLifecycleListener {
    void onAdLoaded();

    void onAdFailed();
}
