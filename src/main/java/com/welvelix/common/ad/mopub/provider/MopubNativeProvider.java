/*
 * Requests a MoPub native ad and turns it into a view. requestAd builds an impression/click
 * listener and a network listener, creates the MoPubNative and registers renderers, and only then
 * asks for the title, text, icon, main image and call-to-action assets. On load, the network
 * listener stores the NativeAd and its base ad, plus the custom event for MixNativeAd results.
 * createAdView later renders either through that custom event's presenter or through an
 * AdapterHelper, then adjusts the media and ad choice views. Renderers are built from the base
 * class's layoutId and spec; refreshRenderers rebuilds them and rebinds the loaded ad.
 */
package com.welvelix.common.ad.mopub.provider;

import static com.mopub.nativeads.RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT;
import static com.mopub.nativeads.RequestParameters.NativeAdAsset.ICON_IMAGE;
import static com.mopub.nativeads.RequestParameters.NativeAdAsset.MAIN_IMAGE;
import static com.mopub.nativeads.RequestParameters.NativeAdAsset.TEXT;
import static com.mopub.nativeads.RequestParameters.NativeAdAsset.TITLE;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.mopub.MoPubAdRendererFactory;
import com.welvelix.common.ad.mopub.MoPubRendererRegistry;
import com.welvelix.common.ad.mopub.customevent.MixNativeAd;
import com.welvelix.common.ad.mopub.customevent.MixNativeAdRenderer;
import com.welvelix.common.ad.mopub.customevent.MixNativeCustomEvent;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ThLogger;

import java.util.EnumSet;

public final class MopubNativeProvider extends NativeAdProvider {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2A001F113D2917130619011E03261500190D3B0204"));

    /**
     * Set only when a loaded ad is a MixNativeAd. While it is non-null, createAdView delegates
     * view creation to its presenter instead of the standard rendering path.
     */
    private MixNativeCustomEvent mixNativeCustomEvent;
    /**
     * Kept so that refreshRenderers can have mopubNative choose a renderer for the ad that is
     * already loaded.
     */
    private BaseNativeAd baseNativeAd;

    private NativeAd nativeAd;
    private MoPubNative mopubNative;

    private MoPubNative.MoPubNativeNetworkListener nativeListener;
    private NativeAd.MoPubNativeEventListener eventListener;

    private String adUnitId;

    public MopubNativeProvider(Context context, ProviderEntity adConfig, String adUnitId) {
        super(context, adConfig);

        this.adUnitId = adUnitId;

    }

    @Override
    public final boolean shouldSkipImagePreload() {
        return true;
    }

    @Override
    public final void requestAd() {
        // On older releases the request fails at once through onAdError, and no listener or
        // MoPubNative is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { // View.generateViewId() is only available on API 17+
            logger.error("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");

            eventReporter.onAdError("SDK INT is less 17. Don't show ad because the missing of View.generateViewId()");
            return;
        }

        // Created before the network listener because onNativeLoad attaches it to each loaded ad,
        // routing that ad's impressions and clicks to eventReporter.
        eventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public final void onImpression(View view) {
                logger.debug("onImpression");
                eventReporter.onAdImpression();
            }

            @Override
            public final void onClick(View view) {
                logger.debug("onClick");
                eventReporter.onAdClicked();
            }
        };

        nativeListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public final void onNativeLoad(NativeAd ad) {
                logger.debug("==> onAdLoaded, " + adConfig);

                // Each successful load replaces the stored ad and, through the next lines, the
                // stored base ad.
                nativeAd = ad;
                nativeAd.setMoPubNativeEventListener(eventListener);

                baseNativeAd = ad.getBaseNativeAd();

                // Only MixNativeAd results carry a custom event; for others mixNativeCustomEvent
                // stays as it was.
                if (baseNativeAd instanceof MixNativeAd) {
                    mixNativeCustomEvent = ((MixNativeAd) baseNativeAd).customEvent;
                }

                eventReporter.onAdLoaded();
            }

            @Override
            public final void onNativeFail(NativeErrorCode errorCode) {
                logger.error("==> onAdFailedToLoad, ErrorCode: " + errorCode);

                eventReporter.onAdError("ErrorCode: " + errorCode);
            }
        };

        // mopubNative must exist before registerRenderers runs, because every renderer is
        // registered on it.
        mopubNative = new MoPubNative(context, adUnitId, nativeListener);

        // No request is made when no renderer was registered.
        boolean renderersRegistered = registerRenderers();

        if (!renderersRegistered) {
            eventReporter.onAdError("No one renderer is registered as renderers");
            return;
        }

        // Specify which assets to request
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT);
        RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
        // onAdRequested follows makeRequest. The API-level and renderer checks above return before
        // either of them runs.
        mopubNative.makeRequest(requestParameters);

        eventReporter.onAdRequested();
    }

    @Override
    public final View createAdView(Context context, NativeAdViews nativeAdViews) {
        // loaded comes from the base class. Without it no view is built and nothing is reported as
        // shown.
        if (!loaded) {
            logger.debug("Not fetched, cancel registerViewForInteraction");
            return null;
        }

        // Custom-event path: the presenter builds the view with a null parent. The custom event's
        // onAdShown fires only when a view is produced, and this path returns before
        // eventReporter.onAdShown.
        if (mixNativeCustomEvent != null) {
            View adView = null;
            if (mixNativeCustomEvent.nativeAdPresenter != null) {
                adView = mixNativeCustomEvent.nativeAdPresenter.getAdView(context, null);
            }
            if (adView != null) {
                mixNativeCustomEvent.onAdShown();
            }
            return adView;
        }

        // The standard path needs a stored NativeAd; destroy clears it.
        if (nativeAd == null) {
            return null;
        }

        View adView;

        // Build helper
        AdapterHelper adapterHelper = new AdapterHelper(context, 0 /* start position */, 3 /* offset for repeating position item */);
        adView = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());

        // Center the media view and crop its first image to fill it
        if (adView != null && spec.mopubMediaLayoutResId > 0) {
            // The media container's first child is taken as the media layout, and that layout's
            // first child as the image. Each level is checked for type and child count, so a
            // layout of another shape is left untouched.
            ViewGroup mediaLayoutContainer = adView.findViewById(spec.mopubMediaLayoutResId);

            if (mediaLayoutContainer != null && mediaLayoutContainer.getChildCount() > 0) {
                View mediaLayout = mediaLayoutContainer.getChildAt(0);

                if (mediaLayout instanceof ViewGroup && ((ViewGroup) mediaLayout).getChildCount() > 0) {
                    ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                    // addRule exists only on RelativeLayout's LayoutParams, so centering applies
                    // only when the media layout sits in a RelativeLayout.
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                    }

                    View imageLayout = ((ViewGroup) mediaLayout).getChildAt(0);
                    if (imageLayout instanceof ImageView) {
                        ((ImageView) imageLayout).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }

        // Hide the ad choice icon when it has no image
        if (adView != null && spec.adChoiceImageViewResId > 0) {
            ImageView adChoiceView = adView.findViewById(spec.adChoiceImageViewResId);
            // GONE, unlike INVISIBLE, also gives up the view's space in the layout, so an empty ad
            // choice icon leaves no gap.
            if (adChoiceView != null && adChoiceView.getDrawable() == null) {
                adChoiceView.setVisibility(View.GONE);
            }
        }

        // Reached whether or not the helper returned a view.
        eventReporter.onAdShown();

        return adView;
    }

    @Override
    public final void destroy(Context context) {
        // nativeAd is destroyed and cleared. mopubNative is destroyed but its reference is kept,
        // which refreshRenderers still dereferences.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (mopubNative != null) {
            mopubNative.destroy();
        }

        nativeListener = null;
        super.destroy(context);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }


    /**
     * Registers up to three built-in renderers (Google Play services, video, static), then one per
     * factory in MoPubRendererRegistry, then a MixNativeAdRenderer in every case. The result is
     * true if any built-in or factory renderer was registered; the Mix renderer does not count.
     * For example, with layoutId 0 and an empty registry, all three builders return null, the loop
     * is skipped and the result is false, so requestAd reports an error even though the Mix
     * renderer was registered.
     */
    private boolean registerRenderers() {
        boolean renderersRegistered = false;

        MoPubAdRenderer moPubAdRenderer = buildGooglePlayRenderer();

        if (moPubAdRenderer != null) {
            mopubNative.registerAdRenderer(moPubAdRenderer);
            renderersRegistered = true;
        } else {
            logger.error("AdmobAdRenderer is null");
        }
        moPubAdRenderer = buildVideoRenderer();

        if (moPubAdRenderer != null) {
            mopubNative.registerAdRenderer(moPubAdRenderer); // video
            renderersRegistered = true;
        } else {
            logger.error("NativeVideoAdRenderer is null");
        }

        MoPubAdRenderer staticNativeAdRenderer = buildStaticRenderer();

        if (staticNativeAdRenderer != null) {
            mopubNative.registerAdRenderer(staticNativeAdRenderer); // static
            renderersRegistered = true;
        } else {
            logger.error("StaticAdRenderer is null");
        }


        for (MoPubAdRendererFactory rendererFactory : MoPubRendererRegistry.getInstance().renderers) {
            buildStaticViewBinder();
            // Every factory receives the same layoutId and spec as the built-in renderers.
            MoPubAdRenderer renderer = rendererFactory.createRenderer(layoutId, spec);

            mopubNative.registerAdRenderer(renderer);
            renderersRegistered = true;
        }

        mopubNative.registerAdRenderer(new MixNativeAdRenderer());

        return renderersRegistered;
    }

    private MoPubAdRenderer buildStaticRenderer() {
        // Returns null whenever the binder does, that is, when the layout or any required view id
        // is missing.
        ViewBinder.Builder viewBinder = buildStaticViewBinder();
        if (viewBinder == null) {
            return null;
        }
        return new MoPubStaticNativeAdRenderer(viewBinder.build());
    }

    /**
     * A layoutId of 0 means unset. Cover image and description are
     * optional, while icon, call to action, title and ad choice are required, any missing one
     * yields null.
     */
    private ViewBinder.Builder buildStaticViewBinder() {
        if (layoutId == 0) {
            logger.error("LayoutResId not set");
            return null;
        }

        // Optional ids that are missing are simply left unset on the builder, not set to 0.
        ViewBinder.Builder viewBinderBuilder = new ViewBinder.Builder(layoutId);
        if (spec.coverImageViewResId != 0) {
            viewBinderBuilder.mainImageId(spec.coverImageViewResId);
        } else {
            logger.warn("No coverImageViewResId. Keep on showing");
        }

        if (spec.iconImageViewResId != 0) {
            viewBinderBuilder.iconImageId(spec.iconImageViewResId);
        } else {
            logger.error("No iconImageViewResId");
            return null;
        }

        if (spec.callToActionViewResId != 0) {
            viewBinderBuilder.callToActionId(spec.callToActionViewResId);
        } else {
            logger.error("No callToActionViewResId");
            return null;
        }
        if (spec.titleViewResId != 0) {
            viewBinderBuilder.titleId(spec.titleViewResId);
        } else {
            logger.error("No titleViewResId");
            return null;
        }
        if (spec.shortDescViewResId != 0) {
            viewBinderBuilder.textId(spec.shortDescViewResId);
        } else {
            logger.warn("No shortDescViewResId. Keep on showing");
        }
        if (spec.adChoiceImageViewResId != 0) {
            viewBinderBuilder.privacyInformationIconImageId(spec.adChoiceImageViewResId);
        } else {
            logger.error("No adChoiceImageViewResId");
            return null;
        }

        return viewBinderBuilder;
    }

    private MoPubAdRenderer buildVideoRenderer() {
        // This and buildGooglePlayRenderer use the same deterministic binder, so for a given
        // layoutId and spec they are either both null or both non-null.
        MediaViewBinder mediaViewBinder = buildMediaViewBinder();
        if (mediaViewBinder == null) {
            return null;
        }
        return new MoPubVideoNativeAdRenderer(mediaViewBinder);
    }

    private MoPubAdRenderer buildGooglePlayRenderer() {
        MediaViewBinder mediaViewBinder = buildMediaViewBinder();
        if (mediaViewBinder == null) {
            return null;
        }
        return new GooglePlayServicesAdRenderer(mediaViewBinder);
    }

    /**
     * Uses the same required/optional split as buildStaticViewBinder, with the media layout
     * instead of the cover image as the optional slot. It returns the built binder rather than the
     * builder.
     */
    private MediaViewBinder buildMediaViewBinder() {
        if (layoutId == 0) {
            logger.error("LayoutResId not set");
            return null;
        }

        MediaViewBinder.Builder builder = new MediaViewBinder.Builder(layoutId);
        if (spec.mopubMediaLayoutResId != 0) {
            builder.mediaLayoutId(spec.mopubMediaLayoutResId);
        } else {
            logger.warn("No mopubMediaLayoutResId. Keep on showing");
        }

        if (spec.iconImageViewResId != 0) {
            builder.iconImageId(spec.iconImageViewResId);
        } else {
            logger.error("No iconImageViewResId");
            return null;
        }

        if (spec.callToActionViewResId != 0) {
            builder.callToActionId(spec.callToActionViewResId);
        } else {
            logger.error("No callToActionViewResId");
            return null;
        }
        if (spec.titleViewResId != 0) {
            builder.titleId(spec.titleViewResId);
        } else {
            logger.error("No titleViewResId");
            return null;
        }
        if (spec.shortDescViewResId != 0) {
            builder.textId(spec.shortDescViewResId);
        } else {
            logger.warn("No shortDescViewResId. Keep on showing");
        }
        if (spec.adChoiceImageViewResId != 0) {
            builder.privacyInformationIconImageId(spec.adChoiceImageViewResId);
        } else {
            logger.error("No adChoiceImageViewResId");
            return null;
        }

        return builder.build();
    }

    @Override
    public final void refreshRenderers() {
        super.refreshRenderers();

        // Needs mopubNative, so requestAd must have run first. The current renderers are reset
        // before a fresh set is registered from the current layoutId and spec.
        mopubNative.resetAdRenders();

        registerRenderers();//重新注册renderers

        // Rebinds an already loaded ad to the renderer that mopubNative picks from the new set for
        // its base ad.
        if (nativeAd != null && baseNativeAd != null) {
            MoPubAdRenderer moPubAdRenderer = mopubNative.chooseAdRenderer(baseNativeAd);
            nativeAd.setMoPubAdRenderer(moPubAdRenderer);
        }

    }

    public final void updateAdInfo(Context appContext, AdPresenterEntity adPresenterEntity) {
        // Ads without a custom event are left unchanged. The placement comparison calls equals on
        // the current placement, so that placement must be non-null.
        if (mixNativeCustomEvent != null) {
            // Presenter is refreshed only when the placement differs; this assumes the presenter
            // and its entity are non-null once mixNativeCustomEvent is set.
            if (!mixNativeCustomEvent.nativeAdPresenter.mAdPresenterEntity.placement.equals(adPresenterEntity.placement)) {
                mixNativeCustomEvent.nativeAdPresenter.changePresenterEntity(appContext, adPresenterEntity);
            }
        }
    }

    @Override
    public final long getRequestTimeout() {
        // Requests are allowed one minute (60,000 ms).
        return DateUtils.MINUTE_IN_MILLIS;
    }

    @Override
    public final NativeAdData getNativeAdData() {
        // This provider exposes no raw ad data or cover image; ad content reaches the screen
        // through createAdView.
        return null;
    }

    @Override
    public final boolean hasCoverImage() {
        return false;
    }

    @Override
    public final String getCoverImageUrl() {
        return null;
    }
}
