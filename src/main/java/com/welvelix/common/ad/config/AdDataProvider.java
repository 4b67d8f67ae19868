/*
 * Contract through which the ad code reads its configuration (ad units, sizes, unit ids, timeouts,
 * vendor and placement switches) and reads and writes show history per vendor and per placement.
 * AdDataStore forwards its calls to one instance. RemoteConfigAdDataProvider answers the
 * configuration calls from remote config. PreferenceAdDataProvider keeps the history in
 * SharedPreferences.
 */
package com.welvelix.common.ad.config;

import org.json.JSONObject;

/**
 * Source of ad configuration and show history.
 */
public interface AdDataProvider {

    /**
     * In the remote implementation these come from the placement's configured provider list.
     */
    ProviderEntity[] getAdUnits(AdPresenterEntity adPresenter);

    /**
     * The ad size configured for the provider, or null.
     */
    AdSize2 getAdSize(AdPresenterEntity adPresenter, ProviderEntity entity);

    JSONObject getVendorInitData(String vendor);

    /**
     * Resolved per placement and provider, so one provider can use different unit ids in different
     * placements.
     */
    String getAdUnitId(AdPresenterEntity adPresenter, ProviderEntity entity);

    // ads configurations
    String getConfigVersion();

    boolean shouldAlwaysShowAd();

    boolean shouldNeverShowAd();

    long getVendorRequestTimeoutPeriod(String vendor);

    long getVendorMaxShowTimesPerDay(String vendor);

    boolean shouldShowToastWhenShowAd();

    //placement configured
    boolean isPlacementEnabled(AdPresenterEntity adPresenter);

    //vendors configured
    boolean isPresenterEnabled(String adPresenterStr);

    // impression
    long getPlacementLastShowTime(AdPresenterEntity adPresenter);

    /**
     * The preference-backed implementation stores this under the placement string and reads it
     * back through getPlacementLastShowTime.
     */
    void setLastShowTime(AdPresenterEntity adPresenter, long time);

    /**
     * Stored under its own key per placement and provider, apart from the placement-wide time.
     */
    void setLastShowTimeForUnit(AdPresenterEntity adPresenter, ProviderEntity entity, long time);

    void syncDisabledVendors();

    boolean isTrackAdVendor(String vendor);

    boolean isVendorEnabled(String vendor);

    boolean isVideoMuted(AdPresenterEntity adPresenter);

    // interstitial ad shown time
    long getInterstitialLastShowTime();

    // preference
    long getLastShowTime(String vendor);

    int getShowTimes(String vendor);

    // decide showable
    boolean isTrackAdPresenter(AdPresenterEntity adPresenter);

    boolean isTrackAdPresenterByTypeEnabled();

    boolean isAdResourcePreloadEnabled();

    long getDelaySinceFreshInstall(AdPresenterEntity adPresenter);

    /**
     * Returns whether the count was written; the preference-backed implementation returns the
     * commit result.
     */
    boolean setShowTimes(String vendor, int times);

    String getLastShowDate(String vendor);

    /**
     * AdDataStore.recordShow writes this as an eight-digit year, month and day string.
     */
    boolean setLastShowDate(String vendor, String last);

    long getInterval(AdPresenterEntity adPresenter);

    long getPreloadTimeoutPeriod(ProviderEntity entity);

    long getUpdateTime();

}
