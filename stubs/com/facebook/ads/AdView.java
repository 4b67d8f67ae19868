package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstandin.StandInAds;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    /**
     * The ad size is ignored because the placeholder sets its own minimum height, whereas Audience
     * Network sizes the banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandInAds.load(placementId, () -> {
            removeAllViews();
            addView(StandInAds.placeholder(getContext(), placementId, () -> {
                if (adListener != null) {
                    adListener.onLoggingImpression(this);
                }
            }, () -> {
                if (adListener != null) {
                    adListener.onAdClicked(this);
                }
            }));
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        }, message -> {
            if (adListener != null) {
                adListener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, message));
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
