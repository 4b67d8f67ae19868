/*
 * Process-wide entry point for preloading ad images, forwarding each request to a PreloadDelegate
 * that the app sets in the public delegate field.
 */
package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.preload.PreloadDelegate.PreloadCallback;
import com.welvelix.common.ThLogger;

public class AdResourcePreloader {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("260B3D012C0803150C0A342D021A080E0B27300902150003083A15"));

    private static AdResourcePreloader instance;

    /**
     * While this is null, both preload methods only log and do nothing else.
     */
    public PreloadDelegate delegate;

    public static AdResourcePreloader getInstance() {
        if (instance == null) {
            synchronized (AdResourcePreloader.class) {
                if (instance == null) {
                    instance = new AdResourcePreloader();
                }
            }
        }
        return instance;
    }

    private AdResourcePreloader() {
    }

    /**
     * Without a delegate it returns false and never calls the callback; otherwise the delegate
     * decides both the result and how the callback is handled.
     */
    public final boolean preloadAd(String adUnitId, AdImageType adImageType, PreloadCallback callback) {
        if (delegate == null) {
            logger.debug("AdResourcePreloader not set, cancel load: " + adUnitId);
            return false;
        } else {
            return delegate.preloadAd(adUnitId, adImageType, callback);
        }
    }

    final public void preloadImage(ImageView imageView, String imageUrl) {
        if (delegate == null) {
            logger.debug("AdResourcePreloader not set, cancel load: " + imageUrl);
            return;
        }
        delegate.preloadImage(imageView, imageUrl);
    }
}
