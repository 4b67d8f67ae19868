package com.welvelix.common.ad.listener;

/**
 * Lets callers ask whether an ad can be shown right now.
 */
public interface AdResourcePreloadChecker {
    boolean isReady();
}
