package com.welvelix.common.ad.presenter.callback;

import com.welvelix.common.ad.presenter.AdShowCallback;

/**
 * Callbacks a presenter sends to its owner about load, error, impression, click and show events;
 * a failed load also counts as an error.
 */
public interface AdPresenterListener extends AdShowCallback {
    void onAdLoaded(String adType);

    default void onAdError() {
    }

    void onAdFailedToLoad();

    void onAdImpression();

    void onAdClicked();

    @Override
    default void onAdShown() {
    }
}
