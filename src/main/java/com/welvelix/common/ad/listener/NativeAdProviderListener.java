package com.welvelix.common.ad.listener;

/**
 * Failure and impression callbacks plus load and click events.
 */
public interface NativeAdProviderListener extends BaseAdProviderListener {
    /**
     * The same shape as LoadAndShowAdProviderListener, but not a subtype of it.
     */
    void onAdLoaded();

    void onAdClicked();
}
