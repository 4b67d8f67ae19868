package com.welvelix.common.ad.presenter.callback;

/**
 * Callbacks a presenter sends to its owner about load, error, impression and click events.
 */
public interface AdPresenterListener {
    void onAdLoaded();

    void onAdError(String message);

    void onAdFailedToLoad();

    void onAdImpression();

    void onAdClicked();
}
