/*
 * Splash providers get only the base failure and impression callbacks.
 */
package com.welvelix.common.ad.listener;

public interface SplashAdProviderListener extends BaseAdProviderListener {
}
