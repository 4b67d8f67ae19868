package com.welvelix.common.ad.controller;

/**
 * Provider events plus the close of a full-screen ad.
 */
public interface InterstitialEventReporter extends ProviderEventReporter {

    void onClosed();

    /**
     * Routes the generic close event to onClosed, so implementers handle only onClosed.
     */
    @Override
    default void onAdClosed() {
        onClosed();
    }
}
