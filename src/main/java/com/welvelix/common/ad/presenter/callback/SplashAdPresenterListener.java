package com.welvelix.common.ad.presenter.callback;

/**
 * Marker type for splash presenters; adds no callbacks to the closable ones.
 */
public interface SplashAdPresenterListener extends ClosableAdPresenterListener {
    // Nothing
}
