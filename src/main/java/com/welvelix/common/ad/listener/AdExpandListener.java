package com.welvelix.common.ad.listener;

/**
 * Visibility listener that is also told when the ad is closed.
 */
public interface AdExpandListener extends AdVisibilityListener {
    void onAdClosed();
}
