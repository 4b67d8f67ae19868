/*
 * Renders a Facebook native ad delivered through MoPub into an app-supplied layout. createAdView
 * inflates the layout inside a NativeAdLayout and stores the context. renderAdView must come
 * afterwards, because it uses that context and casts the view it receives to NativeAdLayout.
 * Resource ids from the renderer config locate the containers, which are refilled with newly
 * created media, options and icon views before the ad registers its clickable views.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.mopub.common.Preconditions;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdRendererConfig;
import com.welvelix.common.ad.facebook.AspectRatioMediaView;

import java.util.ArrayList;
import java.util.List;

public class ThFacebookMopubAdRendor implements MoPubAdRenderer<FacebookNative.FacebookNativeAd> {
    private Context context;
    private ThLogger log = ThLogger.forTag("ThFacebookMopubAdRendor");

    private AdRendererConfig rendererConfig;
    private int layoutId;

    public ThFacebookMopubAdRendor(int layoutId, AdRendererConfig rendererConfig) {
        this.rendererConfig = rendererConfig;
        this.layoutId = layoutId;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        this.context = context;
        // attachToRoot is false, so the inflated layout is not added to parent; the NativeAdLayout
        // wrapper is what is returned and placed.
        final View adRootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        NativeAdLayout facebookAdRootView = new NativeAdLayout(this.context);
        facebookAdRootView.addView(adRootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return facebookAdRootView;
    }

    @Override
    public void renderAdView(View view, FacebookNative.FacebookNativeAd facebookNativeAd) {
        // The wrapper's inner ad may be another Facebook type; only NativeAd is handled, and
        // anything else is logged and left unrendered.
        if (!(facebookNativeAd.mNativeAd instanceof com.facebook.ads.NativeAd)) {
            log.error("facebookNativeAd.getFacebookNativeAd() is not NativeAd. " + facebookNativeAd.mNativeAd);
            return;
        }

        com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) facebookNativeAd.mNativeAd;

        ViewGroup mediaContainer = view.findViewById(rendererConfig.coverContainerId);
        ViewGroup adOptionsContainer = view.findViewById(rendererConfig.adChoiceContainerId);
        ViewGroup adIconContainer = view.findViewById(rendererConfig.iconContainerId);

        TextView titleView = view.findViewById(rendererConfig.titleViewResId);
        TextView bodyView = view.findViewById(rendererConfig.shortDescViewResId);
        Button adCallToAction = view.findViewById(rendererConfig.callToActionViewResId);

        AspectRatioMediaView adMediaView = null;
        // Each optional container is cleared before a child is added, so rendering again into a
        // recycled view does not stack old children; a missing container leaves its view null.
        if (mediaContainer != null) {
            adMediaView = new AspectRatioMediaView(context);
            adMediaView.setGravity(Gravity.CENTER);
            adMediaView.setDefaultAspectRatio();
            mediaContainer.removeAllViews();
            mediaContainer.addView(adMediaView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The ad choices view is added only when the ad also has an icon; otherwise the container
        // keeps its earlier visibility.
        if (adOptionsContainer != null && nativeAd.getAdIcon() != null) {
            // The cast holds because createAdView returned a NativeAdLayout as the root.
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, (NativeAdLayout) view);
            adOptionsContainer.setVisibility(View.VISIBLE);
            adOptionsContainer.removeAllViews();
            adOptionsContainer.addView(adOptionsView);
        }

        AdIconView adIcon = null;
        if (adIconContainer != null) {
            adIcon = new AdIconView(context);
            adIconContainer.removeAllViews();
            adIconContainer.addView(adIcon);
        }

        titleView.setText(nativeAd.getAdvertiserName());
        bodyView.setText(nativeAd.getAdBodyText());
        adCallToAction.setText(nativeAd.getAdCallToAction());

        // The media, icon, button, title and body views all respond to clicks;
        // registerViewForInteraction binds the ad to the root view with this list.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adMediaView);
        clickableViews.add(adIcon);
        clickableViews.add(adCallToAction);
        clickableViews.add(titleView);
        clickableViews.add(bodyView);
        nativeAd.registerViewForInteraction(view, adMediaView, adIcon, clickableViews);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        // A null ad fails the precondition instead of returning false.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof FacebookNative.FacebookNativeAd;
    }
}
