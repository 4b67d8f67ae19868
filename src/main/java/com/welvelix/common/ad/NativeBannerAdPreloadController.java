/*
 * Holds one app-wide table of native banner presenters keyed by entity name. Callers can ask
 * whether an entry is loading or loaded and then take it out with popPresenter. Every method shown
 * locks on the table itself, so each check, and the get-and-remove in popPresenter, sees one
 * consistent entry.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;

import java.util.Hashtable;
import java.util.Map;

public class NativeBannerAdPreloadController {
    private static ThLogger log = ThLogger.forTag("NativeBannerAdPreloadController");

    private static NativeBannerAdPreloadController instance;

    /**
     * Hashtable synchronizes each call on its own; the explicit lock on it in each method makes
     * get and remove a single step.
     */
    private final Map<String, NativeBannerAdPresenter> presenters = new Hashtable<>();

    AdMarker adLoader;

    public static NativeBannerAdPreloadController getInstance() {
        if (instance == null) {
            synchronized (NativeBannerAdPreloadController.class) {
                if (instance == null) {
                    instance = new NativeBannerAdPreloadController();
                }
            }
        }

        return instance;
    }

    private NativeBannerAdPreloadController() {
    }

    public final boolean isAdLoading(AdPresenterEntity presenterEntity) {
        synchronized (presenters) {
            NativeBannerAdPresenter presenter = presenters.get(presenterEntity.name);
            return (presenter != null && presenter.mIsLoadingAd);
        }
    }

    public final boolean isAdLoaded(AdPresenterEntity presenterEntity) {
        synchronized (presenters) {
            NativeBannerAdPresenter presenter = presenters.get(presenterEntity.name);
            return (presenter != null && presenter.isLoaded());
        }
    }

    /**
     * Removes and returns the presenter, so each one is handed to a single caller; returns null if
     * none is registered under the name.
     */
    public final NativeBannerAdPresenter popPresenter(String presenterName) {
        NativeBannerAdPresenter presenter;
        synchronized (presenters) {
            presenter = presenters.get(presenterName);
            if (presenter == null) {
                return null;
            }
            presenters.remove(presenterName);

            log.debug("Pop up ad presenter: " + presenterName);
        }
        return presenter;
    }
}
