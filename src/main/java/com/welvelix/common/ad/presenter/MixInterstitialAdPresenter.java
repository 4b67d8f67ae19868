/*
 * Interstitial presenter that also accepts native and banner providers and shows them through
 * MixInterstitialActivity. Each overridden method dispatches on provider type, and interstitial
 * providers go to the parent class unchanged. Native providers get a layout helper chosen by
 * adVariant at load time and have their view built at show time. Banner providers get a
 * NativeAndBannerPresenter at load time and supply their own view. The built view sits in the
 * public adView field, and the presenter is passed to the activity, so adVariant must be set
 * before loading.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.MixInterstitialActivity;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.helper.GeneralNativePlacement3Presenter;
import com.welvelix.common.ad.helper.GeneralNativePlacement4Presenter;
import com.welvelix.common.ad.helper.NativeAndBannerPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.listener.BannerAdProviderListener;
import com.welvelix.common.ad.listener.NativeAdProviderListener;

public final class MixInterstitialAdPresenter extends InterstitialAdPresenter {
    public static final ThLogger logger = ThLogger.forTag("MixInterstitialAdPresenter");

    /**
     * Replaced on every bind and cleared in destroy; only one of them is in use for the current
     * provider.
     */
    private BannerAdProviderListener bannerListener;
    private NativeAdProviderListener nativeListener;

    /**
     * mixAdHelper is created only when a native provider loads, and bannerViewHelper only when a
     * banner loads. Neither is cleared in destroy.
     */
    public ButtonAdPresenter mixAdHelper;
    public NativeAndBannerPresenter bannerViewHelper;

    /**
     * Set by showWithProvider for native and banner providers; cleared in destroy.
     */
    public View adView;

    /**
     * "2" selects the GeneralNativePlacement4Presenter layout for native ads, and any other value,
     * including null, selects the Placement3 layout. Banner shows always pass "1" to the activity.
     */
    public String adVariant = null;

    public MixInterstitialAdPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        super(context, adPresenterEntity, adProviders);
    }

    /**
     * Widening support here also lets showAd and tryLoadProvider accept native and banner
     * providers.
     */
    @Override
    protected final boolean isSupportedProvider(AdProvider adProvider) {
        return super.isSupportedProvider(adProvider) ||
                adProvider instanceof NativeAdProvider ||
                adProvider instanceof BannerAdProvider;
    }

    @Override
    public final boolean isLoaded() {
        // Null until some provider has reported loaded.
        final AdProvider adsProvider = getCurrentProvider();
        if (adsProvider == null) {
            logger.debug("No Loaded Provider, isLoaded: false");
            return false;
        }

        // Native and banner providers report readiness through their loaded field rather than
        // LoadAndShowAdProvider.isLoaded.
        if (adsProvider instanceof InterstitialAdProvider) {
            // Interstitials use LoadAndShowAdPresenter's check against the provider's isLoaded.
            return super.isLoaded();
        } else if (adsProvider instanceof NativeAdProvider) {
            final NativeAdProvider nativeProvider = (NativeAdProvider) adsProvider;
            return nativeProvider.loaded;
        } else if (adsProvider instanceof BannerAdProvider) {
            final BannerAdProvider bannerAdProvider = (BannerAdProvider) adsProvider;
            return bannerAdProvider.loaded;
        } else {
            logger.debug("Unrecognized ad provider, isLoaded: false ");
            return false;
        }
    }

    @Override
    protected final void loadWithProvider(Context context, AdProvider adProvider) {
        // Interstitials take the parent path, which also checks the destroyed flag.
        if (adProvider instanceof InterstitialAdProvider) {
            super.loadWithProvider(context, adProvider);
            return;
        }

        // Any other type is rejected, so the base class moves to the next provider.
        if (!(adProvider instanceof NativeAdProvider) && !(adProvider instanceof BannerAdProvider)) {
            logger.debug("adsProvider is not valid: " + adProvider);
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        logger.debug("Start to load Ad for " + adProvider.getAdConfig());
        // Same gate as the parent path: a gated provider counts as rejected.
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        if (adProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeProvider = (NativeAdProvider) adProvider;
            if (adVariant != null && adVariant.equals("2")) {
                mixAdHelper = new GeneralNativePlacement4Presenter(context, mAdPresenterEntity.name);
                nativeProvider.centerCrop = !"2".equals(adVariant);
            } else {
                mixAdHelper = new GeneralNativePlacement3Presenter(context, mAdPresenterEntity.name);
            }
            // The muted setting is read per presenter entity from AdDataStore on each load.
            nativeProvider.videoMuted = AdDataStore.getInstance().isVideoMuted(mAdPresenterEntity);
            // When image preload is skipped, the provider builds the view itself, so it needs the
            // helper's layout id and view id holder before loading. At show time createAdView then
            // receives null.
            if (nativeProvider.shouldSkipImagePreload()) {
                nativeProvider.layoutId = mixAdHelper.getLayoutId();
                nativeProvider.spec = mixAdHelper.createViewIdHolder();
            }
        }

        // A new banner helper is made on each banner load; showWithProvider later sets its
        // provider config.
        if (adProvider instanceof BannerAdProvider) { // if is banner, use NativeAndBannerHelper
            bannerViewHelper = new NativeAndBannerPresenter(context, mAdPresenterEntity.name);
        }
        // The provider reports back through the listener bound in bindProviderListener.
        adProvider.load(context);
    }

    @Override
    protected final boolean bindProviderListener(final AdProvider adProvider) {
        // Interstitials get the parent's listener, which also handles close events. Native and
        // banner listeners only relay load, failure, impression and click.
        if (adProvider instanceof InterstitialAdProvider) {
            return super.bindProviderListener(adProvider);
        } else if (adProvider instanceof NativeAdProvider) {
            nativeListener = new NativeAdProviderListener() {
                @Override
                public void onAdLoaded() {
                    logger.debug("onNativeAdLoaded");

                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    // Failure is relayed so the base class tries the next provider.
                    logger.error("onNativeAdFailedToLoad, presenter: " + mAdPresenterEntity + ", provider: " + adProvider.getAdConfig());
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    logger.debug(mAdPresenterEntity + " impression");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    logger.debug("onNativeAdClicked");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdClicked();
                    }
                }
            };

            NativeAdProvider nativeProvider = (NativeAdProvider) adProvider;
            nativeProvider.setCallback(nativeListener);
            return true;
        } else if (adProvider instanceof BannerAdProvider) {
            bannerListener = new BannerAdProviderListener() {
                @Override
                public void onAdLoaded() {
                    logger.debug("onBannerAdLoaded");

                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    logger.error("onBannerAdFailedToLoad, presenter: " + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    logger.debug("onAdImpression, presenter" + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    logger.debug("onBannerAdClicked");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdClicked();
                    }
                }
            };

            // Returning true lets tryLoadProvider stop and pass this banner to loadWithProvider.
            BannerAdProvider bannerProvider = (BannerAdProvider) adProvider;
            bannerProvider.setCallback(bannerListener);
            return true;
        } else {
            // Returning false makes tryLoadProvider skip this provider.
            logger.error("Unrecognized ad provider: " + adProvider);
            return false;
        }
    }

    @Override
    protected final boolean showWithProvider(Context context, AdProvider adProvider) {
        // Interstitials are shown by the parent, which also records the interstitial show time.
        if (adProvider instanceof InterstitialAdProvider) {
            return super.showWithProvider(context, adProvider);
        }

        if (adProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeProvider = (NativeAdProvider) adProvider;
            // Uses the helper created in loadWithProvider for this native provider.
            mixAdHelper.providerEntity = nativeProvider.adConfig;

            // The skip-preload path lets the provider build the whole view. Otherwise the helper
            // inflates its layout with no parent, binds the loaded native data and hands its views
            // to the provider.
            if (nativeProvider.shouldSkipImagePreload()) {
                this.adView = nativeProvider.createAdView(context, null);
            } else {
                NativeAdData nativeAdData = nativeProvider.nativeAdData;
                if (nativeAdData == null) {
                    logger.error("Native ad data is null, cancel show ad");
                }
                mixAdHelper.inflateViews(context, (ViewGroup) null);
                mixAdHelper.bindAdData(context, nativeAdData);
                this.adView = nativeProvider.createAdView(context, mixAdHelper.createAdViews());
            }

            // A null view returns false, so showAd records no show and fires no shown event.
            if (adView == null) {
                logger.error("The view return by processViews is null. ");
                return false;
            } else {
                // The activity receives this presenter, so adView and the helpers must stay set
                // until it uses them.
                MixInterstitialActivity.start(context, MixInterstitialAdPresenter.this, adVariant);
            }
        } else if (adProvider instanceof BannerAdProvider) {
            BannerAdProvider bannerProvider = (BannerAdProvider) adProvider;
            // Banners supply a ready-made view; no helper inflation is needed.
            this.adView = bannerProvider.getAdView();
            if (adView == null) {
                logger.error("adView of bannerAdProvider is null, cancel show ad");
                return false;
            }

            // bannerViewHelper was created in loadWithProvider for banners; the activity starts
            // with variant "1".
            bannerViewHelper.providerEntity = bannerProvider.adConfig;
            MixInterstitialActivity.start(context, MixInterstitialAdPresenter.this, "1");
        }
        // Reached only after a native or banner view was built and the activity started.
        return true;
    }

    @Override
    public final void destroy(Context context) {
        // Clears the view and both mixed listeners, then the parent clears the interstitial
        // listener and destroys all providers.
        adView = null;
        nativeListener = null;
        bannerListener = null;
        super.destroy(context);
    }
}
