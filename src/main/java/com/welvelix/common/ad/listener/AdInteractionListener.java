package com.welvelix.common.ad.listener;

/**
 * Adds impression and click events to the load outcome callbacks.
 */
public interface AdInteractionListener extends AdLifecycleListener {

    void onAdImpression();

    void onAdClicked();
}
