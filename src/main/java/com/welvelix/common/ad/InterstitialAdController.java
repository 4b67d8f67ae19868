/*
 * Keeps one app-wide registry of interstitial ad presenters keyed by presenter entity name, split
 * into presenters waiting to be shown and presenters currently on screen. showAd moves a loaded
 * presenter from the loading map to the showing map under the controller's lock, shows it outside
 * the lock, and moves it back if the show is refused. The inner listener removes and destroys a
 * presenter on a load error or on close, but only when the map still holds that same instance. A
 * newer presenter registered under the same name is therefore left alone. In showAd and the
 * listener, both maps are guarded by the controller instance's monitor.
 */
package com.welvelix.common.ad;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyClosableAdPresenterListener;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdController {
    public static final ThLogger log = ThLogger.forTag("InterstitialAdController");

    /**
     * Lazily created single instance, read without the lock and rechecked inside it, so only the
     * first caller's context is ever used.
     */
    private static InterstitialAdController sInstance;

    public Context appContext;
    /**
     * Presenters keyed by entity name that are loading, or loaded but not yet shown; showAd takes
     * from here and onAdError removes from here.
     */
    public final Map<String, InterstitialAdPresenter> loadingPresenters = new HashMap<>();
    /**
     * Presenters keyed by entity name that were handed to showAd; at most one per name, because a
     * new put destroys the previous one.
     */
    public final Map<String, InterstitialAdPresenter> showingPresenters = new HashMap<>();

    private InterstitialAdController(Context context) {
        // Holds the application context rather than the caller's, so the long-lived singleton
        // keeps no reference to the caller's context; this is also the context passed to destroy
        // and changePresenterEntity.
        this.appContext = context.getApplicationContext();
    }

    public static InterstitialAdController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InterstitialAdController.class) {
                if (sInstance == null) {
                    sInstance = new InterstitialAdController(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * True only when a presenter is registered under the entity's name and reports itself loaded;
     * an unknown name gives false.
     */
    public final boolean isAdReady(AdPresenterEntity presenterEntity) {
        InterstitialAdPresenter presenter = loadingPresenters.get(presenterEntity.name);
        if (presenter == null) {
            return false;
        }

        return presenter.isLoaded();
    }

    public final boolean isAdTimeout(AdPresenterEntity presenterEntity) {
        InterstitialAdPresenter presenter = loadingPresenters.get(presenterEntity.name);
        if (presenter == null) {
            return false;
        }

        // Asks the presenter's current provider whether its ad has outlived its timeout period;
        // for example, AdmobInterstitialAdProvider reports one hour.
        return presenter.getCurrentProvider().isTimeout();
    }

    /**
     * Shows the loaded presenter and moves it to the showing map, where its close destroys it.
     * Returns false when none is loaded or it may not be shown now.
     */
    public final boolean showAd(Context context, AdPresenterEntity presenterEntity) {
        InterstitialAdPresenter presenter;
        synchronized (this) {
            presenter = loadingPresenters.get(presenterEntity.name);
            // A presenter that is registered but not yet loaded stays in the loading map, so its
            // load can still finish.
            if (presenter == null || !presenter.isLoaded()) {
                log.debug("No loaded interstitial ad, " + presenterEntity);
                return false;
            }
            // Remove and put happen under one lock, so two showAd calls cannot both take the same
            // presenter.
            loadingPresenters.remove(presenterEntity.name);
            InterstitialAdPresenter showing = showingPresenters.put(presenterEntity.name, presenter);
            // A previous presenter under the same name is replaced and destroyed here, because its
            // close callback will no longer find itself in the map.
            if (showing != null) {
                showing.destroy(appContext);
            }
        }
        // The presenter may have been loaded for a different entity that shares this name, so it
        // is rebound to the requested entity before showing.
        if (!presenterEntity.equals(presenter.mAdPresenterEntity)) {
            presenter.changePresenterEntity(appContext, presenterEntity);
        }
        // A true enabled flag means the ad is on screen; the showing map keeps it until onAdClosed
        // destroys it.
        if (presenter.showAd(context).enabled) {
            return true;
        }
        synchronized (this) {
            // Refused show: the presenter goes back to the loading map for a later retry, but only
            // if no other call has replaced it in the showing map meanwhile.
            if (showingPresenters.get(presenterEntity.name) == presenter) {
                showingPresenters.remove(presenterEntity.name);
                loadingPresenters.put(presenterEntity.name, presenter);
            }
        }
        return false;
    }

    /**
     * Listener bound to one presenter; it maps that presenter's load error and close events onto
     * the controller's two maps.
     */
    final class AdPresenterListener extends EmptyClosableAdPresenterListener {
        private InterstitialAdPresenter presenter;

        AdPresenterListener(InterstitialAdPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public final void onAdError() {
            synchronized (InterstitialAdController.this) {
                String presenterName = presenter.mAdPresenterEntity.name;
                // Looks up by the bound presenter's current entity name; the identity check below
                // keeps a stale presenter from removing a newer one that took its place.
                AdPresenter lastPresenter = loadingPresenters.get(presenterName);
                if (lastPresenter != null) {
                    if (presenter == lastPresenter) {
                        loadingPresenters.remove(presenterName);

                        // Destroy cached ad
                        lastPresenter.destroy(appContext);
                        log.debug("Destory Intersitital ads. , adPresenter:" + presenter.mAdPresenterEntity);
                    } else {
                        log.debug("AdPresenter is already changed." + presenter.mAdPresenterEntity);
                    }
                }
            }

            log.debug("onAdError, adPresenter:" + presenter.mAdPresenterEntity);
        }

        @Override
        public final void onAdLoaded(String adType) {
            // A load needs no map change, since showAd checks isLoaded itself.
            log.debug("onAdLoaded, adPresenter:" + presenter.mAdPresenterEntity);
        }

        @Override
        public final void onAdImpression() {
            log.debug("onAdShown, adPresenter:" + presenter.mAdPresenterEntity);
        }

        @Override
        public final void onAdClosed() {
            // Same identity check as on error, applied to the showing map. A closed ad is destroyed
            // only if it is still the registered one.
            synchronized (InterstitialAdController.this) {
                String presenterName = presenter.mAdPresenterEntity.name;
                AdPresenter lastPresenter = showingPresenters.get(presenterName);
                if (lastPresenter != null) {
                    if (presenter == lastPresenter) {
                        showingPresenters.remove(presenterName);

                        lastPresenter.destroy(appContext);
                        log.debug("Destory Intersitital ads. , adPresenter:" + presenter.mAdPresenterEntity);
                    } else {
                        log.debug("AdPresenter is already changed." + presenter.mAdPresenterEntity);
                    }
                }
            }

            log.debug("onAdClosed, adPresenter:" + presenter.mAdPresenterEntity);
        }
    }
}
