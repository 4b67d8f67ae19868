package com.welvelix.common.ad.config2;

/**
 * Plain holder of two independent native ad flags.
 */
public final class NativeAdFlags {
    public boolean enabled;

    public boolean visible;
}
