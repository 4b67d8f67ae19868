package com.welvelix.common.ad.presenter;

/**
 * Told when a presenter's ad has been shown.
 */
public interface AdShowCallback {
    /**
     * A single method, so a lambda can implement it.
     */
    void onAdShown();
}
