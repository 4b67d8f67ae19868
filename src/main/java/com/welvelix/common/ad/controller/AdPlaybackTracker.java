package com.welvelix.common.ad.controller;

/**
 * Playback events plus progress ticks during playback.
 */
public interface AdPlaybackTracker extends AdPlaybackListener {

    void onAdProgress();
}
