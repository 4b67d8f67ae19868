package com.welvelix.common.ad.listener;

/**
 * Load-and-show provider listener that is also told when the ad is closed; the interstitial and
 * rewarded providers report to it.
 */
public interface InterstitialAdProviderListener extends LoadAndShowAdProviderListener {
    /**
     * The only event here beyond load, click, failure and impression.
     */
    void onAdClosed();
}
