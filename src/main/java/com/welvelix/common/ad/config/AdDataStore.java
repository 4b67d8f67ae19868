package com.welvelix.common.ad.config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Process-wide facade over an AdDataProvider; dataProvider must be assigned before any checked
 * method is called, or they throw IllegalStateException.
 */
public class AdDataStore {
    private static AdDataStore instance;

    public AdDataProvider dataProvider;

    /**
     * Double-checked lazy creation; the field is not volatile, so publication across threads rests
     * on the synchronized block only.
     */
    public static AdDataStore getInstance() {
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

    public final void checkDataProvider() {
        if (dataProvider == null) {
            throw new IllegalStateException("DataProvider must be set first");
        }
    }

    public final boolean isVendorEnabledInPreferences(String vendor) {
        checkDataProvider();
        return dataProvider.isVendorEnabled(vendor);
    }

    public final boolean isAdUnitShowable(AdPresenterEntity adPresenter) {
        checkDataProvider();
        return dataProvider.isAdUnitShowable(adPresenter);
    }

    public final JSONObject getConfig(String vendor) {
        checkDataProvider();
        return dataProvider.getConfig(vendor);
    }

    /**
     * Unlike the other methods this skips checkDataProvider, so an unset provider gives a
     * NullPointerException here. The count is read then written, so concurrent calls can lose an
     * increment.
     */
    public final void recordShow(String vendor) {
        int times = dataProvider.getShowTimes(vendor) + 1;
        dataProvider.setShowTimes(vendor, times);
        dataProvider.setLastShowDate(vendor, AdDataStore.getCurrentDate());
    }

    public final boolean isConfigLoaded() {
        checkDataProvider();
        return dataProvider.isAdReady();
    }

    public final boolean isShowLimitReached() {
        checkDataProvider();
        return dataProvider.isDailyLimitReached();
    }

    public final boolean isVendorEnabled(String vendor) {
        checkDataProvider();
        return dataProvider.isVendorAllowed(vendor);
    }

    public final boolean isPlacementEnabled(AdPresenterEntity adPresenter) {
        checkDataProvider();
        return dataProvider.isPlacementAllowed(adPresenter);
    }

    /**
     * Delegation here and in several methods below goes to differently named provider methods; the
     * returned meaning is whatever the provider method returns, not what this method's name says.
     */
    public final boolean isVendorDisabled(String vendor) {
        checkDataProvider();
        return dataProvider.isEnabledByRemote(vendor);
    }

    public final boolean isTestMode() {
        checkDataProvider();
        return dataProvider.isAdEnabled();
    }

    public final boolean isAdFree() {
        checkDataProvider();
        return dataProvider.isTestAdEnabled();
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
     * Returns getUnitInterval, not a stored show time.
     */
    public final long getUnitLastShowTime(ProviderEntity providerEntity) {
        checkDataProvider();
        return dataProvider.getUnitInterval(providerEntity);
    }

    /**
     * Day key in the default locale and time zone, for example "20240131"; changing the pattern
     * breaks comparison with dates already stored.
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
