/*
 * Marker type for banner ads that adds nothing to the provider events it inherits.
 */
package com.welvelix.common.ad.controller;

public interface BannerEventReporter extends ProviderEventReporter {
}
