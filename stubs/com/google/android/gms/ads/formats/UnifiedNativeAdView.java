/*
 * In this stub, setNativeAd fills the media view with a placeholder instead of the ad's image or
 * video, and the other asset views only get click listeners that report onAdClicked.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstandin.StandInAds;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View imageView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /** Binds the ad: the media view shows the placeholder, the asset views report clicks. */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        Runnable click = () -> {
            if (nativeAd.adListener != null) {
                nativeAd.adListener.onAdClicked();
            }
        };
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView.addView(StandInAds.placeholder(getContext(), nativeAd.adUnitId, () -> { }, click));
        }
        for (View view : new View[]{headlineView, bodyView, callToActionView, iconView, imageView}) {
            if (view != null) {
                view.setOnClickListener(v -> click.run());
            }
        }
        StandInAds.reportImpressionOnAttach(this, () -> {
            if (nativeAd.adListener != null) {
                nativeAd.adListener.onAdImpression();
            }
        });
    }
}
