/*
 * Base for native ad providers. A load runs in stages: load guards against re-entry and calls the
 * subclass's requestAd. The SDK's events reach NativeEventListener, and onLoaded there hands the
 * ad data to the inner listener. That listener optionally preloads the icon and cover images
 * before it calls notifyLoaded or notifyFailed. loadingInProgress ties these stages together: it
 * blocks overlapping loads and ensures that only the first success or failure reaches the
 * callback. The subclass also supplies the cover URL and builds the ad view, and renderCoverImage
 * places the cover into a container.
 */
package com.welvelix.common.ad.provider;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.config.AdRendererConfig;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.preload.PreloadDelegate;
import com.welvelix.common.ad.controller.NativeEventReporter;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.listener.AdResourcePreloadChecker;
import com.welvelix.common.ad.listener.NativeAdProviderListener;
import com.welvelix.common.ui.view.AspectRatioImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * These providers are used for loading ads for interstitial ads, banner ads and native ads.
 * And also they are able to track ad state: request,loaded,shown and click
 */
public abstract class NativeAdProvider extends BaseAdProvider<NativeAdProviderListener, NativeEventReporter> {
    static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("290E1B0D290237033F1D0B290E12021D"));

    public NativeAdProvider(Context context, ProviderEntity entity) {
        super(context, entity);
    }

    /**
     * Set by the inner listener from whatever getNativeAdData returned for the current load.
     */
    public NativeAdData nativeAdData;
    public AdRendererConfig spec;
    /**
     * When null, image preloading is skipped entirely and the ad is reported loaded straight after
     * its data arrives.
     */
    public AdResourcePreloadChecker preloadChecker;
    public int layoutId;

    private long fetchedTime;           // 广告加载到的时间
    private long requestStartTime;      // 广告发起请求的时间，可以用来表示这个广告成功加载到的时候的广告请求时间

    /**
     * The preload flags are true while that image's preload is still outstanding. Each preload
     * callback clears its own flag once it has run.
     */
    boolean iconLoading = false;
    boolean coverLoading = false;
    /**
     * Guards a single load cycle. load sets it, and notifyLoaded, notifyFailed or destroy clear
     * it.
     */
    private boolean loadingInProgress = false;

    @SuppressWarnings("WeakerAccess")
    public boolean loaded = false;
    public boolean videoMuted = true;
    public boolean centerCrop = true;  // Cover Image scale Type

    @Override
    public final void load(Context context) {
        // After destroy the inner listener is null, so a new load could never complete.
        if (destroyed) {
            log.warn("Provider " + adConfig + " is destroyed, cancel load Ad");
            return;
        }
        // A second load while one is running fails at once instead of starting a parallel request.
        if (loadingInProgress) {
            log.warn("Is already in loading, cancel loadAds");
            if (callback != null) {
                callback.onAdFailedToLoad();
            }
            return;
        }
        loadingInProgress = true;
        loaded = false;
        // Clearing the fetched image types keeps images preloaded for an earlier ad from counting
        // toward this one.
        fetchedTypes.clear();
        requestAd();
    }

    public NativeEventReporter eventReporter = new NativeEventListener();

    /**
     * SDK adapters report native ad events here. Load, click and error are ignored after the
     * request timer fired. Clicks and errors are routed through the inner listener, so they stop
     * reaching the callback once destroy clears it.
     */
    protected final class NativeEventListener implements NativeEventReporter {
        @Override
        public final void onShown() {
            reportShow();
        }

        @Override
        public final void onImpression() {
            reportImpression();
            if (callback != null) {
                callback.onAdImpression();
            }
        }

        @Override
        public final void onLoaded() {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            // loaded is set here when the SDK finishes. notifyFailed can set it back if image
            // preloading later fails.
            cancelRequestTimer();
            reportLoaded();
            loaded = true;
            fetchedTime = SystemClock.elapsedRealtime();

            if (requestStartTime > 0) {
                long time = fetchedTime - requestStartTime;
                if (time > 0) {
                    reportRequestTime(time);
                }
            }
            // Preloading and the final success or failure notification happen in the inner
            // listener, not here.
            deliverNativeAd();
        }

        @Override
        public final void onRequested() {
            requestStartTime = SystemClock.elapsedRealtime();
            startRequestTimer();
            reportRequest();
        }

        @Override
        public final void onClicked() {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            reportClick();
            // The inner listener is null after destroy, so late clicks go nowhere.
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public final void onError(String error) {
            if (requestTimeout) {
                log.debug("Request already timeout");
                return;
            }
            cancelRequestTimer();

            reportError(error);

            // This ends the load cycle through notifyFailed, which clears loadingInProgress.
            if (listener != null) {
                listener.onLoadFailed();
            }
        }
    }

    /**
     * Ends a successful cycle so a new load is accepted.
     */
    final void notifyLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
        loadingInProgress = false;
        loaded = true;
    }

    /**
     * Ends a failed cycle. The callback is told before the flags are cleared.
     */
    private void notifyFailed() {
        if (callback != null) {
            callback.onAdFailedToLoad();
        }
        loadingInProgress = false;
        // A failed load leaves nothing loaded, so isTimeout reports it expired.
        loaded = false;
    }

    protected abstract String getCoverImageUrl();

    /**
     * Holds the image types preloaded during the current load. The success callbacks use it to
     * decide whether every pending image is in.
     */
    Set<AdImageType> fetchedTypes = new HashSet<>();

    protected abstract boolean hasCoverImage();

    /**
     * Returns null and leaves the container untouched when the container or the cover URL is
     * missing.
     */
    protected final ImageView renderCoverImage(ViewGroup container) {
        if (container == null) {
            return null;
        }

        final String coverImageUrl = getCoverImageUrl();
        if (TextUtils.isEmpty(coverImageUrl)) {
            log.error("Cover image url is empty");
            return null;
        }

        AspectRatioImageView imageView = new AspectRatioImageView(context);
        // centerCrop fixes the view at a 16:9 ratio and crops the image. Otherwise the image is
        // fitted inside the view.
        if (centerCrop) {
            imageView.ratioWidth = 16;
            imageView.ratioHeight = 9;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Any previous content is removed, so the container holds only the new cover view.
        container.removeAllViews();
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The image is loaded into the view after it is attached. The view is returned at once,
        // before the image arrives.
        AdResourcePreloader.getInstance().preloadImage(imageView, coverImageUrl);
        return imageView;
    }

    @Override
    public final boolean isTimeout() {
        // An ad that is not loaded, or whose last load failed, counts as expired.
        if (!loaded) {
            log.debug("Not loaded. Timeout is true");
            return true;
        }

        if (fetchedTime <= 0) {
            log.debug("mLastAdFetchedTime is zero. Timeout is true");
            return true;
        }
        long duration = SystemClock.elapsedRealtime() - fetchedTime;

        // 用户距离上一次刷新的 Unit 广告的时间间隔 Timeout 时间 (在广告刷新间隔 Timeout 后刷新广告)
        long timeoutPeriod = AdDataStore.getInstance().getPreloadTimeoutPeriod(adConfig);
        // With no configured period, native ads expire after one hour (3,600,000 ms). An ad
        // fetched 4,000,000 ms ago is then reported as timed out.
        if (timeoutPeriod <= 0) {
            log.debug("timeoutPeriod is 0, use the default value: " + DateUtils.HOUR_IN_MILLIS);
            timeoutPeriod = DateUtils.HOUR_IN_MILLIS;
        }
        return duration < 0 || duration > timeoutPeriod;
    }

    protected abstract void requestAd();

    protected abstract NativeAdData getNativeAdData();

    /**
     * Receives the ad data, decides which images to preload, and then completes the load cycle. It
     * is replaced by null on destroy.
     */
    NativeProviderListener listener = new NativeProviderListener() {
        @Override
        public final void onLoaded(NativeAdData ad) {
            nativeAdData = ad;
            // Subclasses that return true report success straight away, even before the null check
            // on the ad data.
            if (shouldSkipImagePreload()) {
                notifyLoaded();
                return;
            }

            if (ad == null) {
                log.error("NativeAdData is null");
                notifyFailed();
                return;
            }

            if (preloadChecker != null) {
                log.debug("nativeAdsData.iconUrl:" + ad.iconUrl);
                // The icon is preloaded only when it has a URL and the checker currently allows
                // preloading.
                boolean loadIcon = ad.iconUrl != null && preloadChecker.isPreloadEnabled();
                final String coverImageUrl = getCoverImageUrl();
                // The cover is preloaded only when the subclass says it has one, its URL is
                // non-null, and preloading is allowed.
                boolean loadCover = hasCoverImage() && coverImageUrl != null && preloadChecker.isPreloadEnabled();

                // Both flags are set before either preload starts, so each success callback can
                // see whether the other image is still pending.
                iconLoading = loadIcon;
                coverLoading = loadCover;

                if (loadIcon) {
                    AdResourcePreloader.getInstance().preloadAd(ad.iconUrl, AdImageType.AdIcon, new PreloadDelegate.PreloadCallback() {
                        @Override
                        public void onPreloadSuccess(AdImageType type) {
                            log.debug("AdIcon preloaded");
                            // fetchedTypes is cleared on each load, so only this ad's images count.
                            fetchedTypes.add(type);

                            // Example: with both images pending, the icon arrives first, and the
                            // cover is pending but not yet in fetchedTypes, so fetchedAll is
                            // false. When the cover arrives, iconLoading is already false, so
                            // fetchedAll becomes true and the load succeeds.
                            boolean fetchedAll = true;
                            if (hasCoverImage() && coverLoading) {
                                if (preloadChecker.isPreloadEnabled()
                                        && !fetchedTypes.contains(AdImageType.AdCoverImage)) {
                                    fetchedAll = false;
                                }
                            }
                            if (iconLoading) {
                                if (preloadChecker.isPreloadEnabled()
                                        && !fetchedTypes.contains(AdImageType.AdIcon)) {
                                    fetchedAll = false;
                                }
                            }

                            // Success is reported only once every image still marked as loading
                            // has been fetched, and not after a failed preload already ended the
                            // load. Each preload callback then clears its own flag.
                            if (fetchedAll && loadingInProgress) {
                                log.debug("All is fetched");
                                notifyLoaded();
                            }
                            iconLoading = false;
                        }

                        @Override
                        public void onPreloadFailed() {
                            log.debug("AdIcon preload failed");
                            // The first failed image ends the cycle. A later result from the other
                            // image then finds loadingInProgress false and does nothing.
                            if (loadingInProgress) {
                                notifyFailed();
                            }
                            iconLoading = false;
                        }
                    });
                }
                log.debug("nativeAdsData.coverImageUrl:" + coverImageUrl);
                if (loadCover) {
                    AdResourcePreloader.getInstance().preloadAd(coverImageUrl, AdImageType.AdCoverImage, new PreloadDelegate.PreloadCallback() {
                        @Override
                        public void onPreloadSuccess(AdImageType type) {
                            log.debug("AdCover preloaded");
                            fetchedTypes.add(type);

                            // Same completion check as the icon callback, so whichever image
                            // arrives last triggers the success.
                            boolean fetchedAll = true;
                            if (hasCoverImage() && coverLoading) {
                                if (preloadChecker.isPreloadEnabled()
                                        && !fetchedTypes.contains(AdImageType.AdCoverImage)) {
                                    fetchedAll = false;
                                }
                            }
                            if (iconLoading) {
                                if (preloadChecker.isPreloadEnabled()
                                        && !fetchedTypes.contains(AdImageType.AdIcon)) {
                                    fetchedAll = false;
                                }
                            }

                            if (fetchedAll && loadingInProgress) {
                                log.debug("All is fetched");
                                notifyLoaded();
                            }

                            // Cleared after the check, so this image never counts itself as still
                            // pending.
                            coverLoading = false;
                        }

                        @Override
                        public void onPreloadFailed() {
                            log.debug("AdCover preload failed");
                            if (loadingInProgress) {
                                notifyFailed();
                            }
                            coverLoading = false;
                        }
                    });
                }
            }

            // Covers the cases of no preloadChecker or no images to preload. loadingInProgress stops
            // a second notification if a preload already finished synchronously.
            if (!coverLoading && !iconLoading && loadingInProgress) {
                notifyLoaded();
            }
        }

        @Override
        public final void onClicked() {
            if (callback != null) {
                callback.onAdClicked();
            }
        }

        @Override
        public final void onLoadFailed() {
            notifyFailed();
        }
    };

    @Override
    public final String getTypeName() {
        return "Native";
    }

    public void refreshRenderers() {
    }

    protected final void deliverNativeAd() {
        // getNativeAdData is called only while the listener is set, which means not after destroy.
        if (listener != null) {
            listener.onLoaded(getNativeAdData());
        }
    }

    /**
     * The internal hand-off from SDK events to the preload stage: the loaded data, a click, or a
     * load failure.
     */
    protected interface NativeProviderListener {
        void onLoaded(NativeAdData adsData);

        void onClicked();

        void onLoadFailed();
    }

    @Override
    public void destroy(Context context) {
        // Dropping the listener stops any late SDK event from starting a preload or sending a
        // notification. Timestamps and flags are reset, so isTimeout reports expired.
        listener = null;
        fetchedTime = 0;
        requestStartTime = 0;
        loaded = false;
        loadingInProgress = false;
        super.destroy(context);
    }

    /**
     * Subclasses override this to report success as soon as the ad data arrives.
     */
    public boolean shouldSkipImagePreload() {
        return false;
    }

    /**
     * Runs the task on the caller's thread at once, with no posting or queueing.
     */
    public static void runDirectly(Runnable runnable) {
        runnable.run();
    }

    /**
     * Builds the ad's view from the supplied view set. Each subclass provides its own
     * implementation.
     */
    public abstract View createAdView(Context context, NativeAdViews views);
}
