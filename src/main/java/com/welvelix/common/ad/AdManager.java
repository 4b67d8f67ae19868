/*
 * Builds ad presenters for splash, interstitial and native/banner placements from configured
 * vendor ad units. A lazily created singleton holds one AdProviderFactory per vendor name. init
 * supplies the presenter factory and data provider, initializes each vendor and marks the manager
 * ready. Each creation path gates on init, a non-empty enabled presenter string and the
 * AdDataStore show rules, then createAdProviders turns the entity's configured units into vendor
 * providers for the presenter factory to wrap. Interstitials are tracked in
 * InterstitialAdController's loadingPresenters map keyed by presenter name, and native/banner
 * presenters may be taken from NativeBannerAdPreloadController instead of being built anew.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ad.admob.AdmobAdProviderFactory;
import com.welvelix.common.ad.config.AdDataProvider;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.helper.NativeAndBannerPresenter;
import com.welvelix.common.ad.mopub.MoPubAdVendor;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.preload.PreloadDelegate;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.SplashAdPresenter;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.listener.AdResourcePreloadChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All ads related logic is arranged here.
 */
public class AdManager {

    /**
     * Static logger used by every method here; its tag is whatever ThLogger.decrypt returns for
     * the constant.
     */
    public static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("260B2C0B311304080303012D"));

    /**
     * Vendor factories keyed by their getName() value. createAdProviders looks them up by
     * ProviderEntity.providerName, so a unit naming an unregistered vendor is skipped. The map is
     * public and mutable, so entries can also be added from outside after construction.
     */
    public Map<String, AdProviderFactory> adProviderFactories = new HashMap<>();
    private Map<String, Long> loadTimestamps = new HashMap<>();
    private static AdManager instance;
    /**
     * Whether init is called.
     */
    public volatile boolean inited = false;

    /**
     * Set by init. canCreatePresenter throws if it is still null, while createViewHelperPair and
     * the provider-based creation paths dereference it directly.
     */
    private AdPresenterFactory presenterFactory;
    private Set<Object> pendingListeners;

    /**
     * Double-checked lazy creation. The outer null test avoids taking the lock once the instance
     * exists, and the inner test stops two racing first callers from both constructing one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the built-in vendor factories under their own names, so a factory reporting a name
     * already present would replace the earlier one. Vendors are not initialized here; that waits
     * for init.
     */
    private AdManager() {
        BaseAdProviderFactory adProviderFactory = new AdmobAdProviderFactory();
        adProviderFactories.put(adProviderFactory.getName(), adProviderFactory);
        adProviderFactory = new MoPubAdVendor();
        adProviderFactories.put(adProviderFactory.getName(), adProviderFactory);
        pendingListeners = new HashSet<>();
    }

    /**
     * Call this method to initialize AdManager in application's onCreate().
     */
    public final void init(Context context, AdPresenterFactory presenterFactory, AdDataProvider adDataProvider) {
        // Both collaborators are stored before any vendor is initialized. inited becomes true only
        // after the loop, so the gate checks elsewhere keep failing until every registered factory
        // has had initialize called.
        this.presenterFactory = presenterFactory;
        AdDataStore.getInstance().dataProvider = adDataProvider;
        // Initialize each ad vendor, such as Admob, MoPub
        Set<String> keys = adProviderFactories.keySet();
        for (String key : keys) {
            AdProviderFactory providerSet = adProviderFactories.get(key);
            // A key mapped to a null factory is skipped rather than causing a failure.
            if (providerSet != null) {
                providerSet.initialize(context);
            }
        }
        inited = true;
        for (Object obj : pendingListeners) {
        }
    }

    /**
     * Replaces any earlier delegate on the AdResourcePreloader singleton, and does not depend on
     * init having run.
     */
    public static void setPreloadDelegate(PreloadDelegate preloadDelegate) {
        AdResourcePreloader.getInstance().delegate = preloadDelegate;
    }

    public static void setLoadListener(AdMarker adLoader) {
        NativeBannerAdPreloadController.getInstance().adLoader = adLoader;
    }

    /**
     * Registers on the AdEventDispatcher singleton rather than on this manager, so it can be
     * called before init.
     */
    public static void addListener(AdEventListener listener) {
        AdEventDispatcher.getInstance().listeners.add(listener);
    }

    @Nullable
    public final SplashAdPresenter createSplashPresenter(Context context, String adPresenterStr) {
        // Returns null when the gate fails. It also returns null when no provider could be built,
        // so callers must handle null even after a successful init.
        if (!canCreatePresenter(adPresenterStr)) {
            return null;
        }
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Splash);
        // Providers are built with the application context, while the presenter itself receives
        // the caller's context.
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity);
        if (adProviders != null && adProviders.length > 0) {
            return presenterFactory.createSplashPresenter(context, adPresenterEntity, adProviders);
        } else {
            logger.error("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
        }
        return null;
    }

    public final Pair<ButtonAdPresenter, NativeAndBannerPresenter> createViewHelperPair(Context context, AdPresenterEntity adPresenterEntity) {
        String adPresenterStrToUse;
        // Picks the string both helpers are created with: the entity's placement when it is an MVP
        // entity and AdConfigs allows the original native placement, otherwise its name. No init
        // check is made here, so presenterFactory must already be set.
        if (adPresenterEntity.mvp
                && AdConfigs.isMVPUseOriginalNativeAdPlacement(adPresenterEntity.placement)) {
            adPresenterStrToUse = adPresenterEntity.placement;
        } else {
            adPresenterStrToUse = adPresenterEntity.name;
        }
        ButtonAdPresenter buttonAdPresenter = presenterFactory.createNativeViewHelper(context, adPresenterStrToUse);
        NativeAndBannerPresenter nativeAndBannerPresenter = new NativeAndBannerPresenter(context, adPresenterStrToUse);
        return new Pair<ButtonAdPresenter, NativeAndBannerPresenter>(buttonAdPresenter, nativeAndBannerPresenter);
    }

    /**
     * Get provider factory by the given vendor name.
     */
    @Nullable
    public final AdProviderFactory getProviderFactory(String name) {
        // Returns null for a vendor name that was never registered.
        return adProviderFactories.get(name);
    }

    /**
     * Return true if all conditions are satisfied:
     * <p/>
     * 1. SDK is inited.
     * 2. adPresenterStr is not empty and the presenter is enabled.
     * 3. Ads are set to always show, or not set to never show.
     * <p/>
     * An exception will be thrown if AdPresenterFactory is not set.
     */
    private boolean canCreatePresenter(String adPresenterStr) {
        // The order matters. Before init this returns false without throwing, and only after init
        // does a missing presenter factory raise IllegalArgumentException.
        if (!inited) {
            logger.warn("Is not inited, return null");
            return false;
        }

        if (presenterFactory == null) {
            throw new IllegalArgumentException("AdPresenterFactory must be set.");
        }

        if (TextUtils.isEmpty(adPresenterStr)) {
            return false;
        }

        if (!isPresenterEnabled(adPresenterStr)) {
            logger.debug("Ad is disabled. AdPresenterStr: " + adPresenterStr);
            return false;
        }

        boolean ret = false;
        // Always-show overrides never-show. With alwaysShow=false and neverShow=true the result is
        // false, and with alwaysShow=true and neverShow=true it is true. With both false it is
        // also true.
        if (AdDataStore.getInstance().shouldAlwaysShowAd() || !AdDataStore.getInstance().shouldNeverShowAd()) {
            ret = true;
        }
        logger.debug("preCheckBeforeCreateAdPresenter, ret: " + ret);
        return ret;
    }

    /**
     * Get the AdProviders which match adPresenterEntity.
     */
    private AdProvider[] createAdProviders(Context context, AdPresenterEntity adPresenterEntity) {
        // Ad units configured for this entity. Their order is kept in the returned provider array.
        ProviderEntity[] providerEntities = AdDataStore.getInstance().getAdUnits(adPresenterEntity);

        // Null is returned only when nothing is configured. If every unit is skipped below, the
        // result is an empty array instead, so callers test for both null and zero length.
        if (providerEntities == null || providerEntities.length <= 0) {
            logger.error("Failed to get providerStrs of " + adPresenterEntity);
            return null;
        }
        logger.debug("Get ad providers for " + adPresenterEntity);

        List<AdProvider> adProviderList = new ArrayList<>();
        for (ProviderEntity providerEntity : providerEntities) {
            logger.debug("AdProvider: " + providerEntity.toString());
            AdProviderFactory adProviderFactory = adProviderFactories.get(providerEntity.providerName);
            if (adProviderFactory == null) {
                logger.error("Failed to get AdProviderFactory by adProviderEntity: " + providerEntity);
                continue;
            }
            AdProvider adProvider = adProviderFactory.createAdProvider(context, adPresenterEntity, providerEntity);
            // A null provider fails the instanceof test, so only real native providers get a fresh
            // ConfiguredPreloadChecker before the null check that follows.
            if (adProvider instanceof NativeAdProvider) {
                NativeAdProvider nativeAdProvider = (NativeAdProvider) adProvider;
                nativeAdProvider.preloadChecker = new ConfiguredPreloadChecker();
            }
            if (adProvider != null) {
                adProviderList.add(adProvider);
            } else {
                logger.error("Failed to generate AdProvider for " + adPresenterEntity + "_" + providerEntity.extra);
            }
        }

        return adProviderList.toArray(new AdProvider[0]);
    }

    /**
     * Get if Ads are enabled for adPresenterStr.
     */
    public final boolean isPresenterEnabled(String adPresenterStr) {
        // Before init this always reports disabled; afterwards the AdDataStore decides.
        if (!inited) {
            logger.error("Is not inited, return false for isPresenterEnabled");
            return false;
        }
        return AdDataStore.getInstance().isPresenterEnabled(adPresenterStr);
    }

    static final class ConfiguredPreloadChecker implements AdResourcePreloadChecker {
        /**
         * Check if ad resource preload is enabled by the data provider.
         */
        @Override
        public final boolean isPreloadEnabled() {
            // The flag is read from the data provider on every call, so a changed setting affects
            // providers that already exist. checkDataProvider runs before dataProvider is
            // dereferenced.
            AdDataStore adDataStore = AdDataStore.getInstance();
            adDataStore.checkDataProvider();
            return adDataStore.dataProvider.isAdResourcePreloadEnabled();
        }
    }

    /**
     * Starts a preload for an interstitial and returns true only when a new presenter has begun
     * loading. In order, it returns false if the manager is not initialized, the network is down,
     * the presenter is disabled, AdShowChecker refuses, a load is already running, or a loaded ad
     * has not yet timed out.
     */
    public final boolean loadInterstitialAd(Context context, String string) {
        if (!inited) {
            logger.error("Is not inited, cancel loadInterstitialAd: " + string);
            return false;
        }

        boolean isLoading = false;
        // A missing ConnectivityManager or a null active network is treated the same as an
        // unavailable network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo == null || !networkInfo.isAvailable()) {
            // isLoading is reused here to mean "offline"; it is recomputed later for the real
            // loading check.
            isLoading = true;
        }
        if (isLoading) {
            logger.error("Network is not available, cancel preload");
            return false;
        }

        if (!isPresenterEnabled(string)) {
            logger.error("Not enabled. Cancel loadInterstitialAd. AdPresenterStr:" + string);
            return false;
        }

        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(string, AdPresenterType.Interstitial);
        boolean shouldShow = false;
        // Repeats the init and enabled checks, this time against the entity's placement, before
        // asking AdShowChecker whether this entity may show ads now.
        AdManager adManager = AdManager.getInstance();
        if (!adManager.inited) {
            logger.error("Is not inited, return false for shouldShow");
        } else {
            if (!adManager.isPresenterEnabled((adPresenterEntity).placement)) {
                logger.debug("Not enabled, should not Show. AdPresenterStr: " + (adPresenterEntity).placement);
            } else {
                shouldShow = com.welvelix.common.ad.AdShowChecker.canShowAd(adPresenterEntity);
            }
        }

        if (!shouldShow) {
            logger.debug(adPresenterEntity + " should not show ads");
            return false;
        }

        // Check whether an interstitial ad of this presenter is loading
        AdManager loadingCheckManager = AdManager.getInstance();
        // A load already in progress is detected through the presenter stored under the entity's
        // name and its mIsLoadingAd flag. No stored presenter counts as not loading.
        String presenterName = adPresenterEntity.name;
        if (!loadingCheckManager.inited) {
            logger.error("Is not inited, return false for isInterstitialAdLoading");
            isLoading = false;
        } else if (!loadingCheckManager.isPresenterEnabled(presenterName)) {
            logger.debug("Not enabled. Return false for isInterstitialAdLoading. AdPresenter: " + presenterName);
            isLoading = false;
        } else {
            AdPresenterEntity loadingEntity = new AdPresenterEntity(presenterName, AdPresenterType.Interstitial);
            InterstitialAdPresenter loadingPresenter = InterstitialAdController.getInstance(context)
                    .loadingPresenters.get(loadingEntity.name);
            if (loadingPresenter != null) {
                isLoading = loadingPresenter.mIsLoadingAd;
            } else {
                isLoading = false;
            }
        }
        if (isLoading) {
            logger.debug(adPresenterEntity + " is already loading.");
            return false;
        }

        InterstitialAdController interstitialAdController = com.welvelix.common.ad.InterstitialAdController.getInstance(context);
        boolean isAdReady = interstitialAdController.isAdReady(adPresenterEntity);
        InterstitialAdPresenter presenter = null;
        if (isAdReady) {
            // isAdReady now holds the timeout result. A ready but expired ad sends the
            // ad_timeout_Interstitial event and falls through to reload, while a ready, unexpired
            // ad ends the call with false.
            isAdReady = interstitialAdController.isAdTimeout(adPresenterEntity);
            if (isAdReady) {
                AnalyticsManager.getInstance().sendEvent("ad_timeout_Interstitial", null);
                logger.debug(adPresenterEntity + " is already loaded but timeout. Load new ads again");
            } else {
                logger.debug(adPresenterEntity + " is already loaded and not time out. Don't load again.");
                return false;
            }
        }

        // Load the interstitial ad, replacing the existing presenter
        InterstitialAdController.log.debug("loadAd, adPresenter:" + adPresenterEntity);
        // Any presenter under the same name is detached from its callback before being destroyed
        // and removed, so the replaced presenter no longer reports through a controller listener.
        InterstitialAdPresenter oldPresenter = interstitialAdController.loadingPresenters.get(adPresenterEntity.name);
        if (oldPresenter != null) {
            oldPresenter.mPresenterCallback = null;
            oldPresenter.destroy(interstitialAdController.appContext);
            interstitialAdController.loadingPresenters.remove(adPresenterEntity.name);
        }
        AdManager creatingManager = AdManager.getInstance();
        Context controllerContext = interstitialAdController.appContext;
        // Creation needs both checks to pass: canCreatePresenter on the placement and
        // isPresenterEnabled on the name. If either fails, presenter stays null and the call
        // returns false.
        if (creatingManager.canCreatePresenter(adPresenterEntity.placement)) {
            if (!creatingManager.isPresenterEnabled(adPresenterEntity.name)) {
                logger.debug("Ads not enabled, adPresenterStr: " + adPresenterEntity.name);
            } else {
                AdProvider[] adProviders = creatingManager.createAdProviders(
                        controllerContext.getApplicationContext(), adPresenterEntity);
                if (adProviders != null && adProviders.length > 0) {
                    presenter = creatingManager.presenterFactory.createInterstitialPresenter(
                            controllerContext.getApplicationContext(), adPresenterEntity, adProviders);
                } else {
                    logger.error("Failed to get or create adProviders of Presenter: " + adPresenterEntity.name);
                }
            }
        }
        if (presenter == null) {
            InterstitialAdController.log.error("Create adPresenter failed, adPresenterEntity:" + adPresenterEntity);
            return false;
        }
        // The controller's listener is attached before loadAd so load results reach it. The
        // presenter is registered under its name afterwards, inside a lock on the controller.
        presenter.mPresenterCallback = interstitialAdController.new AdPresenterListener(presenter);
        presenter.loadAd(interstitialAdController.appContext);
        String presenterKey = adPresenterEntity.name;
        synchronized (interstitialAdController) {
            interstitialAdController.loadingPresenters.put(presenterKey, presenter);
        }
        return true;
    }

    /**
     * Whether the interstitial that loadInterstitialAd preloaded for adPresenterStr is loaded.
     */
    public final boolean isInterstitialAdLoaded(Context context, String adPresenterStr) {
        // Only asks the controller whether an ad is ready. Unlike loadInterstitialAd, no timeout
        // check is made.
        if (!inited) {
            logger.error("Is not inited, return false for isInterstitialAdLoaded: " + adPresenterStr);
            return false;
        }
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);
        return InterstitialAdController.getInstance(context).isAdReady(adPresenterEntity);
    }

    /**
     * Shows the interstitial that loadInterstitialAd preloaded for adPresenterStr.
     */
    public final boolean showInterstitialAd(Context context, String adPresenterStr) {
        // Rebuilds the Interstitial entity from the string and returns whatever the controller's
        // showAd reports.
        if (!inited) {
            logger.error("Is not inited, cancel showInterstitialAd: " + adPresenterStr);
            return false;
        }
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);
        return InterstitialAdController.getInstance(context).showAd(context, adPresenterEntity);
    }

    public final NativeBannerAdPresenter getNativeAndBannerPresenter(Context context, String string) {
        // Gated on the entity's placement. A preloaded presenter is reused when one is loaded or
        // still loading and not expired; otherwise a new presenter is built from fresh providers.
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(string, AdPresenterType.NativeAndBanner);
        if (!canCreatePresenter(adPresenterEntity.placement)) {
            return null;
        }
        boolean ready = NativeBannerAdPreloadController.getInstance().isAdLoaded(adPresenterEntity);
        if (!ready) {
            ready = NativeBannerAdPreloadController.getInstance().isAdLoading(adPresenterEntity);
        }
        if (ready) {
            NativeBannerAdPresenter presenter = NativeBannerAdPreloadController.getInstance().popPresenter(adPresenterEntity.name);
            // A presenter that is still loading is handed back as it is, after being retargeted to
            // the caller's context and entity.
            if (!presenter.isLoaded()) {
                logger.debug("Return preloading or preloaded NativeAndBannerAdPresenter");
                presenter.changePresenterEntity(context, adPresenterEntity);
                return presenter;
            }
            // A loaded presenter counts as expired unless its current provider exists and reports
            // isTimeout() as false.
            boolean timeout = true;
            if (!presenter.isLoaded()) {
                NativeBannerAdPresenter.LOG.debug("Not loaded. Data is timeout.");
            } else {
                AdProvider provider = presenter.getCurrentProvider();
                if (provider == null) {
                    NativeBannerAdPresenter.LOG.error("No ad provider is loaded. Data is timeout.");
                } else {
                    timeout = provider.isTimeout();
                }
            }
            if (!timeout) {
                logger.debug("Return preloading or preloaded NativeAndBannerAdPresenter");
                presenter.changePresenterEntity(context, adPresenterEntity);
                return presenter;
            }
            logger.debug("PreloadedAdPresenter is timeout.");
            // The expired presenter has already been popped, so it is destroyed and a new one is
            // built below.
            presenter.destroy(context);
        }
        AdProvider[] adProviders = createAdProviders(context.getApplicationContext(), adPresenterEntity);
        NativeBannerAdPresenter ret = null;
        // Null is returned when no provider could be built.
        if (null == adProviders || adProviders.length <= 0) {
            logger.error("Failed to get or create adProviders of Presenter: " + adPresenterEntity);
        } else {
            ret = presenterFactory.createNativeAndBannerPresenter(context, adPresenterEntity, adProviders);
        }
        return ret;
    }

}
