package com.welvelix.common.ad.listener;

/**
 * Adds load and click events to the failure and impression callbacks.
 */
public interface BannerAdProviderListener extends BaseAdProviderListener {

    /**
     * The same load and click events as LoadAndShowAdProviderListener, declared separately.
     */
    void onAdClicked();

    void onAdLoaded();
}
