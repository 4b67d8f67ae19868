/*
 * Loads one ad by trying an ordered array of providers one at a time, moving to the next on
 * failure or rejection until one loads or the array runs out. loadAd builds the shared
 * AdProviderListener, and subclasses wire each provider's events into it from
 * bindProviderListener. That listener forwards results to the presenter callback, the global
 * AdEventDispatcher and analytics. tryLoadProvider skips providers a subclass refuses to bind and
 * hands the chosen one to loadWithProvider. The provider index and the loading, loaded and failed
 * flags are the state shared across these steps. mPresenterCallback must be set before loadAd for
 * the caller to hear results.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdConfigs;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.callback.AdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.analytics.AnalyticsManager;

/**
 * the base type of serial presenter
 *
 * @param <PresenterCallback>
 */
public abstract class BaseAdPresenter<PresenterCallback extends AdPresenterListener> implements AdPresenter<PresenterCallback> {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("250E1C011E0326150A1C0131131315"));
    /**
     * flag if the AdPresenter is loading ad, if it's loading, just return, no need to load again.
     */
    public volatile boolean mIsLoadingAd;

    /**
     * all of the providers
     */
    private AdProvider[] mAdProviders;

    /**
     * the index of the provider currently in use in mAdProviders.
     */
    private int mAdProviderIndex;

    /**
     * flag if any ad provider has loaded, it means it loaded a ad.
     */
    private volatile boolean mProviderLoaded;

    /***
     * flag if all the ad providers are failed without successful
     */
    private volatile boolean mIsFailed;

    /**
     * the corresponding ad presenter's listener to result of load ad
     */
    public PresenterCallback mPresenterCallback;

    /**
     * the application context
     */
    public Context mContext;

    /**
     * the config of ad presenter
     */
    public AdPresenterEntity mAdPresenterEntity;

    /**
     * the listener get the result of ad providers
     */
    public AdProviderListener mAdProviderListener;

    /**
     * true once destroy has been called
     */
    public boolean mDestroyed;

    /**
     * if disable all the track of ad presenter events
     */
    public volatile boolean mDisableTrack;

    /**
     * record of time when request
     */
    private long mRequestTime;

    /**
     * Only the application context is kept. The array order is the priority order: index 0 is
     * tried first.
     */
    public BaseAdPresenter(Context context, AdPresenterEntity presenterEntity, AdProvider[] adProviders) {
        mContext = context.getApplicationContext();
        mAdPresenterEntity = presenterEntity;
        mAdProviders = adProviders;
    }

    /**
     * @return the current providers when load ad
     * @Nullable while not loading or loading failed.
     */
    public final AdProvider getCurrentProvider() {
        // Returns null until some provider has reported loaded. After that, mAdProviderIndex still
        // points at that provider, because the index only advances on failure or rejection.
        if (!mProviderLoaded) {
            logger.warn("Is not loaded");
            return null;
        }
        if (mAdProviders == null) {
            logger.debug("AdProviders is null");
            return null;
        }
        return mAdProviders[mAdProviderIndex];
    }

    /**
     * Reports only the base flag; LoadAndShowAdPresenter overrides this to ask the provider
     * itself.
     */
    public boolean isLoaded() {
        return mProviderLoaded;
    }

    @Override
    public void destroy(Context context) {
        // Subclass listeners check mAdProviderListener for null before relaying, so clearing it
        // here drops any provider events that arrive after destroy.
        if (mAdProviders != null) {
            for (AdProvider adProvider : mAdProviders) {
                adProvider.destroy(context);
            }
        }
        // With this set, any later loadAd reports onAdFailedToLoad at once and starts nothing.
        mDestroyed = true;
        mAdProviderListener = null;
    }

    public final void loadAd(final Context context) {
        logger.debug("loadAd, AdPresenterStr: " + mAdPresenterEntity);

        // Recorded before the early exits, so the request time sent from onAdLoaded measures from
        // the latest loadAd call.
        mRequestTime = SystemClock.elapsedRealtime();
        if (mDestroyed) {
            logger.warn("Is destroyed already. just return");
            if (mPresenterCallback != null) {
                mPresenterCallback.onAdFailedToLoad();
            }
            return;
        }

        // A gated request fails through the callback alone, with no analytics or dispatcher event.
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            if (mPresenterCallback != null) {
                mPresenterCallback.onAdFailedToLoad();
            }
            return;
        }

        // A fresh listener replaces the old one on every call, even while a load is running or
        // already done. The bound provider listeners read mAdProviderListener when an event fires,
        // so events reach the newest instance.
        mAdProviderListener = new AdProviderListener() {
            @Override
            public void onAdLoaded() {
                logger.debug("==> onAdLoaded, AdPresenter: " + mAdPresenterEntity);
                mProviderLoaded = true;
                mIsLoadingAd = false;
                mIsFailed = false;

                // Guards the array read below, so an out-of-range index is reported as a failure
                // rather than throwing.
                if (mAdProviderIndex >= mAdProviders.length) {
                    logger.error("mAdProviderIndex is invalid, mAdProviderIndex:" + mAdProviderIndex + ", mAdProviders.length:" + mAdProviders.length);
                    mIsFailed = true;
                    if (mPresenterCallback != null) {
                        mPresenterCallback.onAdFailedToLoad();
                    }
                    return;
                }

                AdEventDispatcher.getInstance().onAdLoaded(mAdPresenterEntity);

                reportEvent("ad_pre_loaded");

                // track request time here
                final String placement = mAdPresenterEntity.placement;
                // Example: loadAd at elapsed 10000 ms and onAdLoaded at 12500 ms sends
                // request_time "2500" under "ad_pre_request_time_" plus the placement.
                if (AdConfigs.isTrackAdPresenterRequestTime(placement)) {
                    long requestTime = SystemClock.elapsedRealtime() - mRequestTime;
                    AnalyticsManager.getInstance().sendEvent(
                            "ad_pre_request_time_" + placement,
                            new AnalyticsManager.ParamsBuilder()
                                    .put("request_time", String.valueOf(requestTime))
                                    .params);
                }

                AdProvider adProvider = mAdProviders[mAdProviderIndex];

                if (mPresenterCallback != null) {
                    if (adProvider != null) {
                        mPresenterCallback.onAdLoaded(adProvider.getTypeName());
                    }
                }

                logger.debug(new StringBuilder()
                        .append("Ads Loaded, Presenter:").append(mAdPresenterEntity)
                        .append(", Provider:").append(adProvider != null ? adProvider.getAdConfig() : "null")
                        .toString());
            }

            @Override
            public void onAdShown() {
                logger.debug("==> onAdShow");

                if (mPresenterCallback != null) {
                    mPresenterCallback.onAdShown();
                }
                reportEvent("ad_pre_show");

                AdEventDispatcher.getInstance().onAdShown(mAdPresenterEntity);
            }

            @Override
            public void onAdFailedToLoad() {
                logger.debug("==> onAdFailedToLoad, try to load next ads");
                // Failure and rejection both move to the next provider. With three providers, a
                // failure at index 2 makes the index 3, and tryLoadProvider then reports overall
                // failure.
                mAdProviderIndex++;
                tryLoadProvider(context, mAdProviderIndex);
            }

            @Override
            public void onAdRejected() {
                logger.debug("==> onAdReject, try to load next ads");
                mAdProviderIndex++;
                tryLoadProvider(context, mAdProviderIndex);
            }

            @Override
            public void onAdClicked() {
                logger.debug("==> onAdClicked");
                if (mPresenterCallback != null) {
                    mPresenterCallback.onAdClicked();
                }

                reportEvent("ad_pre_click");

                AdEventDispatcher.getInstance().onAdClicked(mAdPresenterEntity);
            }

            @Override
            public void onAdImpression() {
                logger.debug("==> onAdImpression");
                if (mPresenterCallback != null) {
                    mPresenterCallback.onAdImpression();
                }
                reportEvent("ad_pre_impression");
            }
        };

        // This check comes after the listener is replaced, so a repeat call during a load only
        // waits; the running load reports through the new listener.
        if (mIsLoadingAd) {
            logger.debug("Is loading ad, wait for the loading");
            return;
        }

        // Already loaded: onAdLoaded is delivered again with the same provider's type name, with
        // no new request or tracking events.
        if (mProviderLoaded) {
            logger.debug("Already loaded. Just call the onAdLoaded of the Presenter callback");

            if (mPresenterCallback != null) {
                if (mAdProviders[mAdProviderIndex] != null) {
                    mPresenterCallback.onAdLoaded(mAdProviders[mAdProviderIndex].getTypeName());
                }
            }
            return;
        }

        // start load
        reportEvent("ad_pre_request");

        AdEventDispatcher.getInstance().onAdRequest(mAdPresenterEntity);
        // The state is reset before starting again from the first provider.
        mProviderLoaded = false;
        mIsLoadingAd = true;
        mIsFailed = false;
        mAdProviderIndex = 0;

        tryLoadProvider(context, mAdProviderIndex);
    }


    /**
     * fire a request by the provider
     */
    private void tryLoadProvider(final Context context, int index) {
        // Skips providers the subclass cannot bind. Example: with [A unsupported, B], binding A
        // returns false, so the index becomes 1. B then binds, the loop breaks and
        // loadWithProvider(B) runs. If no provider binds, the index reaches the length and overall
        // failure is reported.
        while (true) {
            if (index < 0) {
                throw new IllegalArgumentException("Argument index should not be negative. Index: " + index);
            }
            // Exhaustion clears the loading and loaded flags, so a later loadAd starts a full new
            // pass from index 0.
            if (index >= mAdProviders.length) {
                logger.warn("All providers has been tried to load, no one succeeded. AdPresenter: " + mAdPresenterEntity);
                mIsFailed = true;
                mIsLoadingAd = false;
                mProviderLoaded = false;
                if (mPresenterCallback != null) {
                    mPresenterCallback.onAdFailedToLoad();
                }

                reportEvent("ad_pre_error");

                AdEventDispatcher.getInstance().onAdError(mAdPresenterEntity);
                return;
            }

            AdProvider adProvider = mAdProviders[index];
            if (bindProviderListener(adProvider)) {
                break;
            } else {
                // The field is advanced, not just the local index, so later failure callbacks
                // continue from the skipped position.
                mAdProviderIndex++;
            }
            index = mAdProviderIndex;
        }

        loadWithProvider(context, mAdProviders[index]);
    }

    /**
     * Must return false for a provider this presenter cannot drive; tryLoadProvider then moves on
     * to the next one.
     */
    protected abstract boolean bindProviderListener(AdProvider adProvider);

    /**
     * Implementations report back through mAdProviderListener. mIsLoadingAd is cleared only by
     * onAdLoaded or by running out of providers, so a provider that never reports leaves loadAd
     * waiting.
     */
    protected abstract void loadWithProvider(final Context context, AdProvider adProvider);

    /**
     * Sends up to two events, each only when AdDataStore enables it: one suffixed with the
     * placement, one with the presenter type's name. Example: "ad_pre_show" for placement "main"
     * becomes "ad_pre_show_main".
     */
    private void reportEvent(String event) {

        if (mDisableTrack) {
            return;
        }

        final String placement = mAdPresenterEntity.placement;

        if (AdDataStore.getInstance().isTrackAdPresenter(mAdPresenterEntity)) {
            AnalyticsManager.getInstance().sendEvent(event + "_" + placement, null);
        }

        if (AdDataStore.getInstance().isTrackAdPresenterByTypeEnabled()) {
            AnalyticsManager.getInstance().sendEvent(event + "_" + mAdPresenterEntity.type.name, null);
        }
    }

    /**
     * Only the config is swapped; providers, flags and index stay. Later gating, tracking and
     * dispatcher events use the new entity.
     */
    public void changePresenterEntity(Context context, AdPresenterEntity newEntity) {
        logger.debug("Change adPresenterStr from " + mAdPresenterEntity + " to " + newEntity);
        mAdPresenterEntity = newEntity;
    }
}
