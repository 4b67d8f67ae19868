/*
 * Native presenter callbacks, adding nothing to the base listener.
 */
package com.welvelix.common.ad.presenter.callback;

public interface NativeAdPresenterListener extends AdPresenterListener {
    // Nothing
}
