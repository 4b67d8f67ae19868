package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import adstandin.StandInAds;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class NativeAd extends NativeAdBase {
    private List<View> registeredViews;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    /** The placeholder's word. */
    public String getAdvertiserName() {
        return loaded ? "Ad" : null;
    }

    public String getAdBodyText() {
        // The body text here is the placement id, not the advertiser's copy that Audience Network
        // returns.
        return loaded ? placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdChoicesLinkUrl() {
        // This is always null here, whereas Audience Network gives a loaded ad's AdChoices link.
        return null;
    }

    /** The placeholder has no icon, so none is fetched. */
    public Image getAdIcon() {
        return null;
    }

    public boolean isAdInvalidated() {
        return !loaded;
    }

    /** The media view shows the placeholder; the clickable views report clicks. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        Runnable click = () -> {
            if (adListener != null) {
                adListener.onAdClicked(this);
            }
        };
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView.addView(StandInAds.placeholder(view.getContext(), placementId, () -> { }, click));
        }
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(v -> click.run());
            }
        }
        registeredViews = clickableViews;
        StandInAds.reportImpressionOnAttach(view, () -> {
            if (adListener != null) {
                adListener.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        if (registeredViews != null) {
            for (View clickable : registeredViews) {
                if (clickable != null) {
                    clickable.setOnClickListener(null);
                }
            }
            registeredViews = null;
        }
    }

    public void destroy() {
        unregisterView();
        adListener = null;
        loaded = false;
    }

    public static class Image {
    }
}
