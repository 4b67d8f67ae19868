package com.welvelix.common.ad.presenter.callback;

/**
 * No-op base; failure and click are final, so subclasses cannot observe them.
 */
public class EmptyClosableAdPresenterListener implements ClosableAdPresenterListener {
    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(String message) {

    }

    @Override
    public final void onAdFailedToLoad() {

    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public final void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }
}
