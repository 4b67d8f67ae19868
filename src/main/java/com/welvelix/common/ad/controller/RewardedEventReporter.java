package com.welvelix.common.ad.controller;

/**
 * Close events plus the reward of a rewarded ad.
 */
public interface RewardedEventReporter extends InterstitialEventReporter {

    /**
     * Reported in addition to the close events inherited from InterstitialEventReporter.
     */
    void onRewarded();
}
