package com.welvelix.common.ad.listener;

/**
 * Load outcome callbacks plus the moments the ad is shown and hidden.
 */
public interface AdVisibilityListener extends AdLifecycleListener {
    void onAdVisible();

    void onAdHidden();
}
