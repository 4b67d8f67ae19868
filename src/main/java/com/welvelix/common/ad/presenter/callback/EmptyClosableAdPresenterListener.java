package com.welvelix.common.ad.presenter.callback;

/**
 * No-op base; a failed load is passed on as an error.
 */
public class EmptyClosableAdPresenterListener implements ClosableAdPresenterListener {
    @Override
    public void onAdLoaded(String adType) {

    }

    @Override
    public void onAdError() {

    }

    @Override
    public void onAdFailedToLoad() {
        onAdError();
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }
}
