/*
 * Completes AdDataProvider by answering configuration questions from AdConfigs and vendor switches
 * and interstitial timing from AdPreferences, on top of the inherited preference-backed history.
 * Construction fails unless AdConfigs already has its config manager. Vendor enablement is read
 * from the stored disabled list, so remote changes apply only after syncDisabledVendors copies
 * them over. Subclasses still supply getConfigVersion, shouldAlwaysShowAd, shouldNeverShowAd,
 * shouldShowToastWhenShowAd and getUpdateTime.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

import com.welvelix.common.ad.AdConfigs;

import org.json.JSONObject;

/**
 *  ad data provider implement with remote data
 */
public abstract class RemoteConfigAdDataProvider extends PreferenceAdDataProvider {

    public RemoteConfigAdDataProvider(Context context) {
        super(context);
        // Checked at construction so a missing remote config fails early, not on the first lookup.
        if (!AdConfigs.hasConfigManager()) {
            throw new IllegalStateException("AppRemoteConfigController.getInstance().init() must be called first.");
        }
    }

    @Override
    public final long getPreloadTimeoutPeriod(ProviderEntity entity) {
        return AdConfigs.getPreloadTimeoutPeriod(entity);
    }

    @Override
    public final long getInterval(AdPresenterEntity adPresenter) {
        return AdConfigs.getInterval(adPresenter);
    }

    @Override
    public final boolean isAdResourcePreloadEnabled() {
        return AdConfigs.isAdResourcePreloadEnabled();
    }

    @Override
    public final long getVendorMaxShowTimesPerDay(String vendor) {
        return AdConfigs.getVendorMaxShowTimesPerDay(vendor);
    }

    @Override
    public final long getVendorRequestTimeoutPeriod(String vendor) {
        return AdConfigs.getVendorRequestTimeoutPeriod(vendor);
    }

    /**
     * Copies the remote disabled list to preferences; AdPreferences' cached set is reset, so the
     * next check reads the new list.
     */
    @Override
    public final void syncDisabledVendors() {
        AdPreferences.setDisabledVendors(context, AdConfigs.getDisabledVendorList());
    }

    @Override
    public final AdSize2 getAdSize(AdPresenterEntity adPresenter, ProviderEntity entity) {
        return AdConfigs.getAdSize(adPresenter, entity);
    }

    @Override
    public final ProviderEntity[] getAdUnits(AdPresenterEntity adPresenter) {
        // The interface's ad units come from AdConfigs' provider list for the placement.
        return AdConfigs.getAdProviders(adPresenter);
    }

    @Override
    public final boolean isTrackAdVendor(String vendor) {
        return AdConfigs.isTrackAdVendor(vendor);
    }

    @Override
    public final JSONObject getVendorInitData(String vendor) {
        return AdConfigs.getVendorInitData(vendor);
    }

    @Override
    public final String getAdUnitId(AdPresenterEntity adPresenter, ProviderEntity entity) {
        return AdConfigs.getAdUnitId(adPresenter, entity);
    }

    @Override
    public final boolean isVendorEnabled(String vendor) {
        // Answered from the cached preference list, not from AdConfigs, so it reflects the last
        // sync or the resource defaults.
        return AdPreferences.isVendorEnabled(context, vendor);
    }

    @Override
    public final boolean isPresenterEnabled(String adPresenterStr) {
        return AdConfigs.isPresenterEnabled(adPresenterStr);
    }

    /**
     * Maps to whether ad presenter events are also tracked by presenter type.
     */
    @Override
    public final boolean isTrackAdPresenterByTypeEnabled() {
        return AdConfigs.isTrackAdPresenterByTypeEnabled();
    }

    @Override
    public final long getInterstitialLastShowTime() {
        // Only read here; nothing in this class writes the interstitial time.
        return AdPreferences.getInterstitialLastShowTime(context);
    }

    @Override
    public final boolean isTrackAdPresenter(AdPresenterEntity adPresenter) {
        return AdConfigs.isTrackAdPresenter(adPresenter);
    }

    @Override
    public final boolean isPlacementEnabled(AdPresenterEntity adPresenter) {
        // Both placement and presenter checks go to AdConfigs.isPresenterEnabled, one taking the
        // entity and the other its string form.
        return AdConfigs.isPresenterEnabled(adPresenter);
    }

    @Override
    public final boolean isVideoMuted(AdPresenterEntity adPresenter) {
        return AdConfigs.isVideoMuted(adPresenter);
    }

    @Override
    public final long getDelaySinceFreshInstall(AdPresenterEntity adPresenter) {
        return AdConfigs.getDelaySinceFreshInstall(adPresenter);
    }
}
