/*
 * Loads through StandInAds, then replaces its children with a placeholder and reports load,
 * failure or click to the listener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores the size, unlike MoPub, which requests it.
     */
    public void setAdSize(MoPubAdSize adSize) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        StandInAds.load(adUnitId, () -> {
            removeAllViews();
            addView(StandInAds.placeholder(getContext(), adUnitId, () -> { }, () -> {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerClicked(this);
                }
            }));
            if (bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(this);
            }
        }, message -> {
            if (bannerAdListener != null) {
                bannerAdListener.onBannerFailed(this, MoPubErrorCode.UNSPECIFIED);
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }

    public enum MoPubAdSize {
        HEIGHT_50, HEIGHT_90, HEIGHT_250, HEIGHT_280
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
