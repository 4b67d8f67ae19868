/*
 * Adds a close event to the presenter callbacks for ads that can be dismissed.
 */
package com.welvelix.common.ad.presenter.callback;

public interface ClosableAdPresenterListener extends AdPresenterListener {
    void onAdClosed();
}
