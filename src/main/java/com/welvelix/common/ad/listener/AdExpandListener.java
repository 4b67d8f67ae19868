package com.welvelix.common.ad.listener;

/**
 * Visibility listener that is also told when the ad expands.
 */
public interface AdExpandListener extends AdVisibilityListener {
    void onAdExpanded();
}
