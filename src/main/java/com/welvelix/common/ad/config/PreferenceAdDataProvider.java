/*
 * Implements the show-history half of AdDataProvider by delegating to AdPreferences with the
 * context given at construction. The configuration methods are left to subclasses. Placement
 * methods pass the presenter's placement string where AdPreferences expects a vendor. As a result,
 * getLastShowTime(vendor) and getPlacementLastShowTime share one key space, and equal strings
 * share a value.
 */
package com.welvelix.common.ad.config;

import android.content.Context;

/**
 * ad data provider implement with preference
 */
public abstract class PreferenceAdDataProvider implements AdDataProvider {

    protected Context context;

    /**
     * Package-private, so only classes in this package, such as RemoteConfigAdDataProvider, can
     * build one.
     */
    PreferenceAdDataProvider(Context context) {
        this.context = context;
    }

    @Override
    public final long getLastShowTime(String vendor) {
        return AdPreferences.getLastShowTime(context, vendor);
    }

    @Override
    public final long getPlacementLastShowTime(AdPresenterEntity adPresenter) {
        return AdPreferences.getLastShowTime(context, adPresenter.placement);
    }

    @Override
    public final void setLastShowTime(AdPresenterEntity adPresenter, long time) {
        AdPreferences.setLastShowTime(context, adPresenter.placement, time);
    }

    @Override
    public final void setLastShowTimeForUnit(AdPresenterEntity adPresenter, ProviderEntity entity, long time) {
        // Forwards the placement and entity; AdPreferences adds the entity's provider to the key.
        AdPreferences.setLastShowTimeForUnit(context, adPresenter.placement, entity, time);
    }

    @Override
    public final int getShowTimes(String vendor) {
        return AdPreferences.getShowTimes(context, vendor);
    }

    @Override
    public final boolean setShowTimes(String vendor, int times) {
        // Returns false when preferences were unavailable or the commit failed.
        return AdPreferences.setShowTimes(context, vendor, times);
    }

    @Override
    public final String getLastShowDate(String vendor) {
        return AdPreferences.getLastShowDate(context, vendor);
    }

    @Override
    public final boolean setLastShowDate(String vendor, String date) {
        return AdPreferences.setLastShowDate(context, vendor, date);
    }
}
