package com.welvelix.common.ad.presenter.callback;

/**
 * Marker type for splash presenters; adds no callbacks.
 */
public interface SplashAdPresenterListener extends AdPresenterListener {
    // Nothing
}
