package com.welvelix.common.ad.presenter;

/**
 * What a presenter hears from its current provider; a failure or rejection moves the waterfall on.
 */
public interface AdProviderListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad();

    /**
     * Distinct from onAdFailedToLoad, though both move the waterfall on.
     */
    void onAdRejected();

    void onAdClicked();

    void onAdImpression();
}
