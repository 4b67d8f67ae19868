package com.welvelix.common.ad.listener;

/**
 * Failure and impression callbacks plus load and click events.
 */
public interface AdRewardListener extends AdLifecycleListener {
    void onAdLoaded();

    void onAdClicked();
}
