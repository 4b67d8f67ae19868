package com.welvelix.common.ad.listener;

/**
 * Tells a native provider whether to preload its ad images before it reports the load.
 */
public interface AdResourcePreloadChecker {
    /**
     * Returning false lets the load be reported without waiting for images.
     */
    boolean isPreloadEnabled();
}
