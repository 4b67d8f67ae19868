package com.welvelix.common.ad.controller;

/**
 * Tracker that also reports a rewarded ad's reward, which arrives as onAdBuffering.
 */
public interface AdPlaybackMonitor extends AdPlaybackTracker {

    void onAdBuffering();

    default void onRewarded() {
        onAdBuffering();
    }
}
