package com.welvelix.common.ad.controller;

/**
 * Playback events for a video ad; errors arrive as a text description.
 */
public interface AdPlaybackListener {

    void onAdStarted();

    void onAdError(String errorInfo);

    void onAdPaused();

    void onAdResumed();

    void onAdCompleted();

    void onAdSkipped();
}
