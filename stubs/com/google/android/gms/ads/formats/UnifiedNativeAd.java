package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public class UnifiedNativeAd {
    final String adUnitId;
    AdListener adListener;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /** The placeholder's word. */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return adUnitId;
    }

    /** The placeholder has no images, so none are fetched. */
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    /**
     * Always null here, unlike the SDK; check for null before reading the aspect ratio.
     */
    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
        adListener = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface MediaContent {
        float getAspectRatio();
    }
}
