/*
 * Process-wide access point that hands ad configuration and show-history calls to one
 * AdDataProvider. The provider is a public field that must be assigned before use. Nearly every
 * method first calls checkDataProvider, which turns a missing provider into an
 * IllegalStateException rather than a later failure. recordShow combines three provider calls to
 * count a show and stamp today's date.
 */
package com.welvelix.common.ad.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AdDataStore {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdDataStore instance;

    /**
     * Must be assigned before any other method runs; nothing here sets it.
     */
    public AdDataProvider dataProvider;

    public static AdDataStore getInstance() {
        // The lazy creation is repeated inside the class lock so two threads racing on the first
        // call build only one store.
        if (instance == null) {
            synchronized (AdDataStore.class) {
                if (instance == null) {
                    instance = new AdDataStore();
                }
            }
        }
        return instance;
    }

    private AdDataStore() {
    }

    /**
     * Called at the start of most methods so a missing provider fails at once with a clear
     * message.
     */
    public final void checkDataProvider() {
        if (dataProvider == null) {
            throw new IllegalStateException("DataProvider must be set first");
        }
    }

    public final boolean isVendorEnabledInPreferences(String vendor) {
        checkDataProvider();
        return dataProvider.isVendorEnabled(vendor);
    }

    public final boolean isTrackAdPresenter(AdPresenterEntity adPresenter) {
        checkDataProvider();
        return dataProvider.isTrackAdPresenter(adPresenter);
    }

    public final JSONObject getVendorInitData(String vendor) {
        checkDataProvider();
        return dataProvider.getVendorInitData(vendor);
    }

    /**
     * Reads the vendor's stored count, adds one and writes it back, so a count of 4 becomes 5,
     * then stamps today's date. The count is not reset here when the date changes.
     */
    public final void recordShow(String vendor) {
        int times = dataProvider.getShowTimes(vendor) + 1;
        dataProvider.setShowTimes(vendor, times);
        dataProvider.setLastShowDate(vendor, AdDataStore.getCurrentDate());
    }

    public final boolean shouldAlwaysShowAd() {
        checkDataProvider();
        return dataProvider.shouldAlwaysShowAd();
    }

    public final boolean shouldShowToastWhenShowAd() {
        checkDataProvider();
        return dataProvider.shouldShowToastWhenShowAd();
    }

    public final boolean isPresenterEnabled(String adPresenterStr) {
        checkDataProvider();
        return dataProvider.isPresenterEnabled(adPresenterStr);
    }

    public final boolean isVideoMuted(AdPresenterEntity adPresenter) {
        checkDataProvider();
        return dataProvider.isVideoMuted(adPresenter);
    }

    /**
     * Whether the ad events of this vendor are sent to analytics.
     */
    public final boolean isTrackAdVendor(String vendor) {
        checkDataProvider();
        return dataProvider.isTrackAdVendor(vendor);
    }

    public final boolean shouldNeverShowAd() {
        checkDataProvider();
        return dataProvider.shouldNeverShowAd();
    }

    public final boolean isTrackAdPresenterByTypeEnabled() {
        checkDataProvider();
        return dataProvider.isTrackAdPresenterByTypeEnabled();
    }

    public final ProviderEntity[] getAdUnits(AdPresenterEntity adPresenter) {
        checkDataProvider();
        return dataProvider.getAdUnits(adPresenter);
    }

    public final String getConfigVersion() {
        checkDataProvider();
        return dataProvider.getConfigVersion();
    }

    public final void setLastShowTime(AdPresenterEntity adPresenter, long l) {
        checkDataProvider();
        dataProvider.setLastShowTime(adPresenter, l);
    }

    public final void setLastShowTimeForUnit(AdPresenterEntity adPresenter, ProviderEntity providerEntity, long l) {
        checkDataProvider();
        dataProvider.setLastShowTimeForUnit(adPresenter, providerEntity, l);
    }

    /**
     * How long a loaded ad of the provider stays fresh; 0 for no limit.
     */
    public final long getPreloadTimeoutPeriod(ProviderEntity providerEntity) {
        checkDataProvider();
        return dataProvider.getPreloadTimeoutPeriod(providerEntity);
    }

    /**
     * A new formatter is made on each call, and the device's current time is rendered as eight
     * digits, year then month then day.
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
