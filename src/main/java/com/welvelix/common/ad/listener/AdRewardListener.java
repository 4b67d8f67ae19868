package com.welvelix.common.ad.listener;

/**
 * Load outcome callbacks plus reward and dismissal events.
 */
public interface AdRewardListener extends AdLifecycleListener {
    void onAdRewarded();

    void onAdDismissed();
}
