package com.welvelix.common.ad.controller;

/**
 * Provider events plus the close of a full-screen ad.
 */
public interface AdPlaybackTracker extends AdPlaybackListener {

    void onClosed();

    @Override
    default void onAdClosed() {
        onClosed();
    }
}
