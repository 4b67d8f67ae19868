package com.welvelix.common.ad.controller;

/**
 * The events a provider reports about its ad (request, load, error, impression, click, show);
 * errors arrive as a text description. The vendors' providers report them under their own names,
 * which lead to the same events.
 */
public interface ProviderEventReporter {

    /**
     * Implementers handle only these six; the onAd defaults below forward to them.
     */
    void onRequested();

    void onError(String errorInfo);

    void onLoaded();

    void onImpression();

    void onClicked();

    void onShown();

    /**
     * Only ads that are shown full screen are closed.
     */
    default void onAdClosed() {
    }

    default void onAdRequested() {
        onRequested();
    }

    /**
     * A loading notice counts as a request, the same as onAdRequested.
     */
    default void onAdLoading() {
        onRequested();
    }

    default void onAdError(String errorInfo) {
        onError(errorInfo);
    }

    /**
     * Load failures and other errors both reach onError.
     */
    default void onAdFailedToLoad(String errorInfo) {
        onError(errorInfo);
    }

    default void onAdLoaded() {
        onLoaded();
    }

    default void onAdImpression() {
        onImpression();
    }

    default void onAdClicked() {
        onClicked();
    }

    default void onAdShown() {
        onShown();
    }
}
