package com.welvelix.common.ad.listener;

/**
 * Failure and impression callbacks plus load and click events.
 */
public interface AdVisibilityListener extends AdLifecycleListener {
    void onAdLoaded();

    void onAdClicked();
}
