/*
 * Loads and shows a single ad slot that either a native or a banner provider can fill. The
 * BaseAdPresenter overrides gate loading and bridge events: loadWithProvider checks AdShowChecker
 * and hands native providers their mute and layout settings, and bindProviderListener forwards
 * provider events to mAdProviderListener. showAd takes the current provider and builds its view
 * through getAdView. It then places the view with the native or banner helper and records show
 * times and counts in AdDataStore. changePresenterEntity swaps both helpers and pushes the new
 * layout data to the current native provider.
 */
package com.welvelix.common.ad.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.NativeAdFlags;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.helper.NativeAndBannerPresenter;
import com.welvelix.common.ad.mopub.provider.MopubNativeProvider;
import com.welvelix.common.ad.presenter.callback.NativeAdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;
import com.welvelix.common.ad.listener.BannerAdProviderListener;
import com.welvelix.common.ad.listener.NativeAdProviderListener;

public final class NativeBannerAdPresenter extends BaseAdPresenter<NativeAdPresenterListener> {
    public static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("290E1B0D290237090B2D05310913152E0B342D020502011B012D"));

    /**
     * Helper that inflates, binds and attaches views for native ads; replaced when
     * changePresenterEntity runs.
     */
    ButtonAdPresenter adViewHelper;
    /**
     * Helper that attaches banner views to the container; also replaced by changePresenterEntity.
     */
    private NativeAndBannerPresenter bannerViewHelper;

    /**
     * Hold the latest listener built by bindProviderListener for each provider kind; binding a
     * second provider of the same kind overwrites the field, and destroy sets both to null.
     */
    private NativeAdProviderListener nativeListener;
    private BannerAdProviderListener bannerListener;

    /**
     * The helpers given here serve until changePresenterEntity replaces both with a pair that
     * AdManager builds for the new entity.
     */
    public NativeBannerAdPresenter(Context context, AdPresenterEntity adPresenterEntity,
                                   AdProvider[] adProviders,
                                   ButtonAdPresenter adViewHelper, NativeAndBannerPresenter bannerViewHelper) {
        super(context, adPresenterEntity, adProviders);
        this.adViewHelper = adViewHelper;
        this.bannerViewHelper = bannerViewHelper;
    }

    @Override
    protected void loadWithProvider(Context context, AdProvider provider) {
        // Only native and banner providers can load here; any other type is reported through
        // onAdRejected and is never loaded.
        if (!(provider instanceof BannerAdProvider) && !(provider instanceof NativeAdProvider)) {
            LOG.debug("adsProvider is not valid: " + provider);
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        LOG.debug("Start to load Ad for " + provider.getAdConfig());

        // The show rules are checked before loading as well, so a placement that may not show now
        // makes no load request, and the refusal is also reported as a rejection.
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        if (provider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
            // Mute state is copied from AdDataStore onto the provider before load, so the loaded
            // ad follows the stored setting for this placement.
            nativeAdProvider.videoMuted = AdDataStore.getInstance().isVideoMuted(mAdPresenterEntity);
            // A provider that skips image preload renders its own view in getAdView, so it needs
            // the helper's layout id and view id holder before it loads; other native providers
            // are filled in later by the helper.
            if (nativeAdProvider.shouldSkipImagePreload()) {
                nativeAdProvider.layoutId = adViewHelper.getLayoutId();
                nativeAdProvider.spec = adViewHelper.createViewIdHolder();
            }
        }

        provider.load(context);
    }

    @Override
    protected boolean bindProviderListener(final AdProvider provider) {
        // Returns true once a listener is attached to a native or banner provider, and false, with
        // nothing attached, for any other type.
        if (provider instanceof NativeAdProvider) {
            // The listener is stored in a field so destroy can drop the reference; every event is
            // forwarded to mAdProviderListener, which may be null.
            nativeListener = new NativeAdProviderListener() {
                @Override
                public void onAdLoaded() {
                    LOG.debug("onNativeAdLoaded");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    LOG.debug("onNativeAdFailedToLoad, presenter: " + mAdPresenterEntity + ", provider: " + provider.getAdConfig());
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    LOG.debug("onAdImpression, presenter: " + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    LOG.debug("onNativeAdClicked");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdClicked();
                    }
                }
            };
            ((NativeAdProvider) provider).setCallback(nativeListener);
            return true;
        } else if (provider instanceof BannerAdProvider) {
            bannerListener = new BannerAdProviderListener() {
                @Override
                public void onAdLoaded() {
                    LOG.debug("onBannerAdLoaded");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    LOG.debug("onBannerAdFailedToLoad, presenter: " + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    LOG.debug("onAdImpression, presenter" + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdImpression();
                    }
                }

                @Override
                public void onAdClicked() {
                    LOG.debug("onBannerAdClicked");
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdClicked();
                    }
                }
            };
            ((BannerAdProvider) provider).setCallback(bannerListener);
            return true;
        } else {
            LOG.error("Unrecognized ad provider: " + provider);
            return false;
        }
    }

    /**
     * Builds the view for the current provider and returns null when no provider is current, when
     * a native provider that preloads images has no ad data, or when the provider is of neither
     * kind.
     */
    public View getAdView(Context context, ViewGroup adViewContainer) {
        AdProvider provider = getCurrentProvider();

        if (provider == null) {
            LOG.error("No ad provider is loaded, return null as AdView");
            return null;
        }

        if (provider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) provider;
            // With the entity's mvp flag set, a MopubNativeProvider has its ad info updated from
            // the context and entity before the view is made.
            if (mAdPresenterEntity.mvp && nativeAdProvider instanceof MopubNativeProvider) {
                ((MopubNativeProvider) nativeAdProvider).updateAdInfo(context, mAdPresenterEntity);
            }

            // The helper is given the provider's config before either native path runs.
            adViewHelper.providerEntity = nativeAdProvider.adConfig;
            boolean skipImagePreload = nativeAdProvider.shouldSkipImagePreload();
            // On this path the provider already holds the layout id and view id holder from
            // loadWithProvider or changePresenterEntity, so it builds the view itself and receives
            // null instead of helper views.
            if (skipImagePreload) {
                return nativeAdProvider.createAdView(context, null);
            }

            NativeAdData nativeAdData = nativeAdProvider.nativeAdData;
            if (nativeAdData == null) {
                LOG.error("Native ad data is null, return null as AdView");
                return null;
            }

            // Order matters: views are inflated into the container first, then filled with the ad
            // data, and only then collected and handed to the provider to wrap.
            adViewHelper.inflateViews(context, adViewContainer);
            adViewHelper.bindAdData(context, nativeAdData);

            return nativeAdProvider.createAdView(context, adViewHelper.createAdViews());
        } else if (provider instanceof BannerAdProvider) {
            // A banner provider supplies its finished view, so the container is not used on this
            // path.
            return ((BannerAdProvider) provider).getAdView();
        } else {
            LOG.error("Unsupported ad provider, return null as AdView. Ad Provider: " + provider);
            return null;
        }
    }

    /**
     * Runs the base change first and then replaces both helpers, because the current native
     * provider must get its layout data from the new native helper.
     */
    @Override
    public void changePresenterEntity(Context context, AdPresenterEntity presenterConfig) {
        super.changePresenterEntity(context, presenterConfig);

        Pair<ButtonAdPresenter, NativeAndBannerPresenter> pair = AdManager.getInstance().createViewHelperPair(context, presenterConfig);

        this.adViewHelper = pair.first;
        this.bannerViewHelper = pair.second;

        AdProvider currentProvider = getCurrentProvider();
        if (currentProvider instanceof NativeAdProvider) {
            NativeAdProvider nativeAdProvider = (NativeAdProvider) currentProvider;
            boolean skipImagePreload = nativeAdProvider.shouldSkipImagePreload();
            if (skipImagePreload) {
                nativeAdProvider.layoutId = adViewHelper.getLayoutId();
                nativeAdProvider.spec = adViewHelper.createViewIdHolder();
                // A provider that already loaded refreshes its renderers for the new layout info.
                if (nativeAdProvider.loaded) {
                    nativeAdProvider.refreshRenderers();
                }
            }
            // The mute setting is reapplied to any native provider, whether or not it skips image
            // preload.
            nativeAdProvider.videoMuted = AdDataStore.getInstance().isVideoMuted(this.mAdPresenterEntity);
        }
    }

    /**
     * Listener fields are cleared before the base teardown runs.
     */
    @Override
    public void destroy(Context context) {
        LOG.debug("destroy");
        bannerListener = null;
        nativeListener = null;
        super.destroy(context);
    }

    /**
     * Each early exit (destroyed, refused by the show rules, no current provider, or a null view)
     * returns fresh flags without setting enabled; only a completed show sets enabled to true.
     */
    public NativeAdFlags showAd(final Activity activity, ViewGroup containerView) {
        LOG.debug("showAd, Presenter: " + mAdPresenterEntity);
        NativeAdFlags adFlags = new NativeAdFlags();

        if (mDestroyed) {
            LOG.warn("Presenter is destroyed, cancel show Ad");
            return adFlags;
        }

        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            LOG.warn("Shouldn't show, cancel show Ad");
            return adFlags;
        }

        final AdProvider loadedAdProvider = getCurrentProvider();
        if (loadedAdProvider == null) {
            LOG.error("No ad provider is loaded, cancel show ad");
            return adFlags;
        }

        LOG.debug("showAd for " + mAdPresenterEntity + ", loadedAdProvider: " + loadedAdProvider.getAdConfig());

        // The view is built only after all checks pass, so no inflation or binding happens for an
        // ad that will not show.
        final View view = getAdView(activity, containerView);
        if (view == null) {
            LOG.error("adView is null, cancel show ad");
            return adFlags;
        }

        // A non-null view means getAdView recognised the provider, so any provider that is not
        // native here is a BannerAdProvider and the cast holds.
        if (loadedAdProvider instanceof NativeAdProvider) {
            // The native view is attached to the container first and is then bound through
            // NativeAdProvider.runDirectly.
            adViewHelper.applyToContainer(activity, view, containerView);
            NativeAdProvider.runDirectly(new Runnable() {
                @Override
                public void run() {
                    adViewHelper.bindView(activity, view);
                }
            });

        } else {
            BannerAdProvider bannerAdProvider = (BannerAdProvider) loadedAdProvider;
            // The banner helper gets the provider's config before it attaches the view, and the
            // provider is notified of the show before the view is bound.
            bannerViewHelper.providerEntity = bannerAdProvider.adConfig;
            bannerViewHelper.applyToContainer(activity, view, containerView);
            // Banners report no refresh button; on the native path the flag keeps whatever value
            // NativeAdFlags gives it.
            adFlags.hasRefreshButton = false;

            bannerAdProvider.notifyShown();

            bannerViewHelper.bindView(activity, view);
        }

        // A single timestamp is taken so the per-unit and per-placement last show times match
        // exactly.
        long currentTimeMillis = System.currentTimeMillis();
        AdDataStore.getInstance().setLastShowTimeForUnit(mAdPresenterEntity, loadedAdProvider.getAdConfig(), currentTimeMillis);
        AdDataStore.getInstance().setLastShowTime(mAdPresenterEntity, currentTimeMillis);

        if (mAdProviderListener != null) {
            mAdProviderListener.onAdShown();
        }

        // Shows are counted by the provider's providerName, separately from the timestamps above.
        AdDataStore.getInstance().recordShow(loadedAdProvider.getAdConfig().providerName);
        // A toast naming the placement and network is shown when the app asks for one on each ad
        // shown.
        if (AdDataStore.getInstance().shouldShowToastWhenShowAd()) {
            Toast.makeText(mContext, mAdPresenterEntity + ", " + loadedAdProvider.getAdConfig().extra, Toast.LENGTH_LONG).show();
        }
        adFlags.enabled = true;
        return adFlags;
    }
}
