package com.welvelix.common.ad.presenter.callback;

/**
 * No-op base; impression and click are final and cannot be overridden.
 */
public class EmptySplashAdPresenterListener implements SplashAdPresenterListener {
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(String message) {

    }

    @Override
    public void onAdFailedToLoad() {

    }

    @Override
    public final void onAdImpression() {

    }

    @Override
    public final void onAdClicked() {

    }
}
