package com.welvelix.common.ad.presenter.callback;

/**
 * No-op base; onAdImpression is final, so subclasses cannot override it.
 */
public class EmptyNativeAdPresenterListener implements NativeAdPresenterListener {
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
    public void onAdClicked() {

    }
}
