/*
 * Loads a Facebook NativeAd and binds it to views supplied by the app. requestAd creates the ad
 * with a listener that forwards events to eventReporter, and getNativeAdData copies text fields
 * out of it. createAdView wraps the root view in a NativeAdLayout, fills the cover, AdChoices and
 * icon containers with SDK views, and registers them for clicks. createAdView relies on the
 * inherited loaded flag, so it should follow a successful load. destroy unregisters the views and
 * releases the ad.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdResources;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.facebook.AspectRatioMediaView;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FacebookNativeAdProvider extends NativeAdProvider {
    private static final ThLogger logger = ThLogger.forTag("FacebookNativeAdProvider");

    private String adUnitId;
    private NativeAd nativeAd;
    private NativeAdListener nativeAdListener;

    public FacebookNativeAdProvider(Context context, ProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void requestAd() {
        nativeAd = new NativeAd(context, adUnitId);
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                logger.debug("==> onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                logger.error("==> onError, " + adError.getErrorMessage());
                eventReporter.onAdFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only a callback for the current nativeAd counts as loaded. One arriving after
                // nativeAd was cleared, or for another ad, is reported as a failure.
                if (nativeAd != null && nativeAd == ad) {
                    logger.debug("==> onAdLoaded");
                    eventReporter.onAdLoaded();
                } else {
                    eventReporter.onAdFailedToLoad("AD is null after ad loaded");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.verbose("==> onAdClicked");
                eventReporter.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.verbose("==> onLoggingImpression");
                eventReporter.onAdImpression();
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
        eventReporter.onAdLoading();
    }

    @Override
    public final NativeAdData getNativeAdData() {
        if (nativeAd == null) {
            return null;
        }
        NativeAdData nativeAdData = new NativeAdData();
        // The advertiser name serves as the title and the body text as the description; both show
        // flags are set.
        nativeAdData.title = nativeAd.getAdvertiserName();
        nativeAdData.description = nativeAd.getAdBodyText();
        nativeAdData.showShortDescription = true;
        nativeAdData.callToAction = nativeAd.getAdCallToAction();
        nativeAdData.showCallToAction = true;
        nativeAdData.adChoiceResId = AdResources.DrawableIds.ic_adchoice;
        nativeAdData.adChoiceClickUrl = nativeAd.getAdChoicesLinkUrl();
        // When the SDK gives no AdChoices link, a fixed AdChoices page is used, so the click URL
        // is never empty.
        if (TextUtils.isEmpty(nativeAdData.adChoiceClickUrl)) {
            nativeAdData.adChoiceClickUrl = "https://m.facebook.com/ads/ad_choices";
        }
        return nativeAdData;
    }

    @Override
    public final String getCoverImageUrl() {
        // No cover URL is offered, which matches hasCoverImage returning false; media is drawn by
        // the MediaView that createAdView adds.
        return null;
    }

    @Override
    public final View createAdView(Context activity, NativeAdViews views) {
        // Checks run in order: views, loaded flag, nativeAd, then invalidation. Each failure
        // returns null, and only the middle two call reportError.
        if (views == null) {
            logger.debug("views is null");
            return null;
        }
        if (!loaded) {
            logger.debug("Not loaded, cancel registerViewForInteraction");
            reportError("[Think]Show while not Fetched");
            return null;
        }

        if (nativeAd == null) {
            reportError("[Think]Show while mNativeAd is null");
            return null;
        }

        if (nativeAd.isAdInvalidated()) {
            logger.debug("Ad is invalided");
            return null;
        }

        // Unregistering first lets createAdView run again, binding the ad to the new views only.
        nativeAd.unregisterView();

        // Copied into a mutable list for the registration call.
        List<View> clickableViews = new ArrayList<>(Arrays.asList(views.clickableViews));

        // 创建 NativeAdLayout
        NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);

        // 将 root view 添加到 nativeAdLayout 容器中
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // rootView becomes a child of the layout, so the returned NativeAdLayout, not rootView, is
        // what the caller adds to the screen; Android refuses a rootView that already has a
        // parent.
        nativeAdLayout.addView(views.rootView, layoutParams);

        // 创建一个 AspectRatioMediaView 将其填充到预留的容器中
        AspectRatioMediaView adMedia = new AspectRatioMediaView(context);
        adMedia.setGravity(Gravity.CENTER);
        // With centerCrop the media view is held at 16:9; otherwise it keeps no ratio and measures
        // normally.
        if (centerCrop) {
            adMedia.setDefaultAspectRatio();
        }
        // Without a cover container, adMedia is still passed to registration but is never attached
        // to any parent.
        if (views.coverContainer != null) {
            views.coverContainer.removeAllViews();
            ViewGroup.LayoutParams adMediaLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            views.coverContainer.addView(adMedia, adMediaLayoutParams);
        }

        // 创建 AdOptionsView 以呈现“AdChoices”图标并将其添加到预留的容器中
        if (views.adChoiceContainer != null) {
            // The AdOptionsView is tied to both the ad and the layout that hosts it.
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
            views.adChoiceContainer.setVisibility(View.VISIBLE);
            views.adChoiceContainer.removeAllViews();
            views.adChoiceContainer.addView(adOptionsView);
        }

        // 创建 AdIconView 并将其添加到预留的容器中
        AdIconView adIconView = null;
        // An icon view is created only when the container exists and the ad has an icon. If the
        // container exists but the ad has no icon, the container is hidden; either way a null icon
        // view is then registered.
        if (views.iconContainer != null) {
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            if (adIcon != null) {
                adIconView = new AdIconView(context);
                views.iconContainer.removeAllViews();
                views.iconContainer.addView(adIconView);
            } else {
                views.iconContainer.setVisibility(View.GONE);
            }
        }
        // Registration binds the root, media, icon and clickable views, so clicks on them go to
        // the ad.
        nativeAd.registerViewForInteraction(views.rootView,
                adMedia,
                adIconView,
                clickableViews);

        // onAdShown is reported only after registration succeeds on this path.
        eventReporter.onAdShown();
        return nativeAdLayout;
    }

    @Override
    public final boolean hasCoverImage() {
        return false;
    }

    @Override
    public final void destroy(Context context) {
        // Views are unregistered only when the ad was loaded, since only then could createAdView
        // have registered them.
        if (!loaded) {
            logger.debug("Not fetched, cancel unregisterViewForInteraction");
        } else {
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
        }

        // The listener is cleared before destroy so that no callback reaches eventReporter
        // afterwards.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        nativeAd = null;
        nativeAdListener = null;
        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }
}
