package com.welvelix.common.ad.listener;

/**
 * Callbacks every provider gives: a failed load and an impression.
 */
public interface BaseAdProviderListener {
    /**
     * Carries no reason for the failure, unlike ProviderEventReporter.onError.
     */
    void onAdFailedToLoad();

    void onAdImpression();
}
