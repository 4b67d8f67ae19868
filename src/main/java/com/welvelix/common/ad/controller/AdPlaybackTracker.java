package com.welvelix.common.ad.controller;

/**
 * Provider events plus the close of a full-screen ad, which arrives as onAdProgress.
 */
public interface AdPlaybackTracker extends AdPlaybackListener {

    void onAdProgress();

    @Override
    default void onAdClosed() {
        onAdProgress();
    }
}
