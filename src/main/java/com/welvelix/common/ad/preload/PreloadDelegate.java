package com.welvelix.common.ad.preload;

import android.widget.ImageView;

import com.welvelix.common.ad.config.AdImageType;

/**
 * Does the real preloading for the preloader singleton.
 */
public interface PreloadDelegate {
    boolean preloadAd(String adUnitId, AdImageType adImageType, PreloadCallback callback);
    void preloadImage(ImageView imageView, String imageUrl);

    /**
     * Told the image type on success, and told when the preload failed.
     */
    interface PreloadCallback {
        void onPreloadSuccess(AdImageType adImageType);
        void onPreloadFailed();
    }
}
