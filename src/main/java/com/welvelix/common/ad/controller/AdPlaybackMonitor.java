package com.welvelix.common.ad.controller;

/**
 * Tracker that also reports when playback stalls to buffer.
 */
public interface AdPlaybackMonitor extends AdPlaybackTracker {

    void onAdBuffering();
}
