/*
 * Fetches a Google Mobile Ads unified native ad for one unit id and turns it into the app's own
 * data and view types. requestAd builds a loader whose loaded callback stores the ad and reports
 * it loaded. getNativeAdData then copies the text, icon, rating and first image URL, and records
 * whether the ad has video. createAdView wraps the caller's views in a UnifiedNativeAdView, using
 * a media view for video ads or a rendered cover image otherwise, binds the ad and reports it
 * shown. destroy releases the SDK ad and the inherited state.
 */
package com.welvelix.common.ad.admob.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.admob.AdmobAspectRatioView;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.List;

public final class AdmobNativeAdProvider extends NativeAdProvider {
    private static final ThLogger log = ThLogger.forTag(ThLogger.decrypt("260B020B3D2917130619011E03261500190D3B0204"));

    private String adUnitId;
    /**
     * Set only by the loaded callback; null before a load finishes and after destroy.
     */
    public UnifiedNativeAd nativeAd;
    private AdListener adListener;
    /**
     * coverImageUrl and imageOnly are filled as side effects of getNativeAdData, so
     * getCoverImageUrl and hasCoverImage return their defaults until it has run.
     */
    private String coverImageUrl;
    private boolean imageOnly;

    public AdmobNativeAdProvider(Context context, ProviderEntity providerEntity, String adUnitId) {
        super(context, providerEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void requestAd() {
        // This listener carries open, failure, click and impression events; the load itself
        // arrives through the unified native ad callback below.
        adListener = new AdListener() {

            @Override
            public void onAdOpened() {
                log.verbose("==> onAdOpened, " + adConfig);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log.verbose("==> onAdFailedToLoad: " + errorCode + ", " + adConfig);
                eventReporter.onAdError("Error code: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                log.verbose("==> onAdClicked, " + adConfig);
                eventReporter.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                log.verbose("==> onAdImpression, " + adConfig);
                eventReporter.onAdImpression();
            }
        };

        log.debug("VideoStartMuted: " + videoMuted);

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        log.debug("==> onUnifiedNativeAdLoaded");
                        // Stored before reporting loaded, so handlers of the loaded event can
                        // already read it through getNativeAdData.
                        nativeAd = unifiedNativeAd;
                        eventReporter.onAdLoaded();
                    }
                })
                .withAdListener(adListener);
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        // The video-start-muted option follows the videoMuted flag, which is also logged above.
        adOptionsBuilder.setReturnUrlsForImageAssets(true);
        // Video ads start muted according to the configuration
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(videoMuted);
        adOptionsBuilder.setVideoOptions(videoOptionsBuilder.build());
        // Builds the loader and sends the request in one chain; requested is reported right away,
        // while success or failure arrives later through the callbacks.
        builder.withNativeAdOptions(adOptionsBuilder.build()).build().loadAd(new PublisherAdRequest.Builder().build());
        eventReporter.onAdRequested();
    }

    @Override
    public final NativeAdData getNativeAdData() {
        // Returns null until an ad has loaded.
        if (nativeAd == null) {
            return null;
        }

        NativeAdData customNativeAdData = new NativeAdData();
        customNativeAdData.title = nativeAd.getHeadline();
        customNativeAdData.description = nativeAd.getBody();
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used; with no images, coverImageUrl keeps any earlier value.
        if (images != null && images.size() > 0) {
            coverImageUrl = images.get(0).getUri().toString();
        }
        // True when the ad has no video content; hasCoverImage returns this flag.
        imageOnly = !nativeAd.getVideoController().hasVideoContent();

        // The icon is optional; iconUrl stays unset when the ad has none.
        if (nativeAd.getIcon() != null) {
            customNativeAdData.iconUrl = nativeAd.getIcon().getUri().toString();
        }

        customNativeAdData.starRating = nativeAd.getStarRating();

        return customNativeAdData;
    }

    @Override
    public final boolean hasCoverImage() {
        return imageOnly;
    }

    @Override
    public final String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public final void destroy(Context context) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;

        adListener = null;

        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final View createAdView(Context context, NativeAdViews adViews) {
        // loaded is inherited state; showing before it is set reports an error and returns no
        // view.
        if (!loaded) {
            log.debug("Not fetched, cancel registerViewForInteraction");
            reportError("[Think]Show while not Fetched");
            return null;
        }

        if (nativeAd == null) {
            reportError("[Think]Show while mNativeAd is null");
            return null;
        }

        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);

        // The caller's root view goes inside the SDK's ad view, filling the width and wrapping the
        // height.
        adView.addView(adViews.rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These asset views are registered with the SDK's ad view before the ad is bound at the
        // end.
        adView.setHeadlineView(adViews.nameView);
        adView.setBodyView(adViews.descriptionView);
        adView.setCallToActionView(adViews.actionButton);
        adView.setIconView(adViews.iconView);
        // Without a cover container, no media or image is shown, but the ad still binds with its
        // text and icon views.
        if (adViews.coverContainer != null) {
            UnifiedNativeAd.MediaContent mediaContent = nativeAd.getMediaContent();
            if (mediaContent != null) {
                log.debug("MediaContent AspectRatio: " + mediaContent.getAspectRatio());
            }

            if (nativeAd.getVideoController() != null && nativeAd.getVideoController().hasVideoContent()) {
                log.debug("Show Native Video Ad.");
                AdmobAspectRatioView admobAdView = new AdmobAspectRatioView(this.context);
                // With center crop, the media view is held at 16:9; otherwise both ratio terms
                // stay 0.
                if (centerCrop) {
                    admobAdView.aspectWidth = 16;
                    admobAdView.aspectHeight = 9;
                }
                // Clears anything already in the container, such as an earlier cover, before
                // adding the media view.
                adViews.coverContainer.removeAllViews();
                adViews.coverContainer.addView(admobAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                adView.setMediaView(admobAdView);
            } else {
                log.debug("Show Native Image Ad.");
                // renderCoverImage may return null, in which case no image view is registered.
                ImageView coverImageView = renderCoverImage(adViews.coverContainer);
                if (coverImageView != null) {
                    adView.setImageView(coverImageView);
                }
            }
        } else {
            log.debug("No cover view container, don't show cover");
        }

        // The ad is bound only after all asset views are set, and the shown event is reported once
        // the view is built, before the caller attaches it.
        adView.setNativeAd(nativeAd);

        eventReporter.onAdShown();

        return adView;
    }
}
