package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ad.AdConfigs;

import org.json.JSONObject;

/**
 *  ad data provider implement with remote data
 */
public abstract class RemoteConfigAdDataProvider extends PreferenceAdDataProvider {

    /**
     * The remote config manager must exist before construction, or this throws
     * IllegalStateException.
     */
    public RemoteConfigAdDataProvider(Context context) {
        super(context);
        if (!AdConfigs.hasConfigManager()) {
            throw new IllegalStateException("AppRemoteConfigController.getInstance().init() must be called first.");
        }
    }

    /**
     * Maps to the preload timeout period of the unit.
     */
    @Override
    public final long getUnitInterval(ProviderEntity entity) {
        return AdConfigs.getPreloadTimeoutPeriod(entity);
    }

    @Override
    public final long getPlacementLimit(AdPresenterEntity adPresenter) {
        return AdConfigs.getInterval(adPresenter);
    }

    @Override
    public final boolean isInterstitialReady() {
        return AdConfigs.isAdResourcePreloadEnabled();
    }

    @Override
    public final long getRemoteCooldown(String vendor) {
        return AdConfigs.getVendorMaxShowTimesPerDay(vendor);
    }

    @Override
    public final long getRemoteValue(String key) {
        return AdConfigs.getVendorRequestTimeoutPeriod(key);
    }

    /**
     * Copies the remote disabled list to preferences; AdPreferences' cached set is not reset, so
     * the running process keeps its earlier list.
     */
    @Override
    public final void syncDisabledVendors() {
        AdPreferences.setDisabledVendors(context, AdConfigs.getDisabledVendorList());
    }

    @Override
    public final AdSize2 createProvider(AdPresenterEntity adPresenter, ProviderEntity entity) {
        return AdConfigs.getAdSize(adPresenter, entity);
    }

    @Override
    public final ProviderEntity[] getAdUnits(AdPresenterEntity adPresenter) {
        return AdConfigs.getAdProviders(adPresenter);
    }

    @Override
    public final boolean isEnabledByRemote(String vendor) {
        return AdConfigs.isTrackAdVendor(vendor);
    }

    @Override
    public final JSONObject getConfig(String vendor) {
        return AdConfigs.getVendorInitData(vendor);
    }

    @Override
    public final String getAdUnitId(AdPresenterEntity adPresenter, ProviderEntity entity) {
        return AdConfigs.getAdUnitId(adPresenter, entity);
    }

    @Override
    public final boolean isVendorEnabled(String vendor) {
        return AdPreferences.isVendorEnabled(context, vendor);
    }

    @Override
    public final boolean isVendorAllowed(String vendor) {
        return AdConfigs.isVendorEnabled(vendor);
    }

    /**
     * Maps to whether the ads config is loaded.
     */
    @Override
    public final boolean isTestAdEnabled() {
        return AdConfigs.isAdsConfigLoaded();
    }

    @Override
    public final long getInterstitialLastShowTime() {
        return AdPreferences.getInterstitialLastShowTime(context);
    }

    @Override
    public final boolean isAdUnitShowable(AdPresenterEntity adPresenter) {
        return AdConfigs.isTrackAdPresenter(adPresenter);
    }

    @Override
    public final boolean isPlacementEnabled(AdPresenterEntity adPresenter) {
        return AdConfigs.isPresenterEnabled(adPresenter);
    }

    /**
     * Maps to the video-muted setting of the placement.
     */
    @Override
    public final boolean isPlacementAllowed(AdPresenterEntity adPresenter) {
        return AdConfigs.isVideoMuted(adPresenter);
    }

    /**
     * Maps to the delay since fresh install of the placement.
     */
    @Override
    public final long getPlacementCooldown(AdPresenterEntity adPresenter) {
        return AdConfigs.getDelaySinceFreshInstall(adPresenter);
    }
}
