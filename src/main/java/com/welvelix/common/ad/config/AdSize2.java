package com.welvelix.common.ad.config;

/**
 * Ad size in dp, from the "width,height" settings.
 */
public final class AdSize2 {
    public int width;
    public int height;

    /**
     * No range check; zero or negative values are stored as given.
     */
    public AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
