package com.welvelix.common.ad.config;

import org.json.JSONObject;

/**
 * Source of ad configuration and show history. Several method names do not match the
 * implementations they map to in RemoteConfigAdDataProvider, so callers must follow the
 * implementation, not the name.
 */
public interface AdDataProvider {

    ProviderEntity[] getAdUnits(AdPresenterEntity adPresenter);

    /**
     * Returns an AdSize2 despite the name.
     */
    AdSize2 createProvider(AdPresenterEntity adPresenter, ProviderEntity entity);

    JSONObject getConfig(String vendor);

    String getAdUnitId(AdPresenterEntity adPresenter, ProviderEntity entity);

    // ads configurations
    String getConfigVersion();

    boolean isAdReady();

    boolean isAdEnabled();

    /**
     * Implemented as a per-key request timeout period.
     */
    long getRemoteValue(String key);

    /**
     * Implemented as the vendor's maximum shows per day.
     */
    long getRemoteCooldown(String vendor);

    boolean isDailyLimitReached();

    //placement configured
    boolean isPlacementEnabled(AdPresenterEntity adPresenter);

    //vendors configured
    boolean isVendorAllowed(String vendor);

    // impression
    long getPlacementLastShowTime(AdPresenterEntity adPresenter);

    void setLastShowTime(AdPresenterEntity adPresenter, long time);

    void setLastShowTimeForUnit(AdPresenterEntity adPresenter, ProviderEntity entity, long time);

    void syncDisabledVendors();

    boolean isEnabledByRemote(String vendor);

    boolean isVendorEnabled(String vendor);

    boolean isPlacementAllowed(AdPresenterEntity adPresenter);

    // interstitial ad shown time
    long getInterstitialLastShowTime();

    // preference
    long getLastShowTime(String vendor);

    int getShowTimes(String vendor);

    // decide showable
    boolean isAdUnitShowable(AdPresenterEntity adPresenter);

    boolean isTestAdEnabled();

    boolean isInterstitialReady();

    long getPlacementCooldown(AdPresenterEntity adPresenter);

    /**
     * Returns whether the write was committed.
     */
    boolean setShowTimes(String vendor, int times);

    String getLastShowDate(String vendor);

    boolean setLastShowDate(String vendor, String last);

    long getPlacementLimit(AdPresenterEntity adPresenter);

    long getUnitInterval(ProviderEntity entity);

    long getUpdateTime();

}
