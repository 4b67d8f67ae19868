package com.welvelix.common.ad.config;

/**
 * Plain holder of independent flags about a shown ad.
 */
public final class NativeAdFlags {
    public boolean enabled;

    public boolean visible;

    public boolean hasRefreshButton;

    public boolean shown;

    public String showInfo;
}
