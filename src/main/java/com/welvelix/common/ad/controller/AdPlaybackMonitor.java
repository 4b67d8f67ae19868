package com.welvelix.common.ad.controller;

/**
 * Tracker that also reports a rewarded ad's reward.
 */
public interface AdPlaybackMonitor extends AdPlaybackTracker {

    void onRewarded();
}
