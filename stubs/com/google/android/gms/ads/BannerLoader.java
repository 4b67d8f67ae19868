package com.google.android.gms.ads;

import android.view.ViewGroup;

import java.util.function.Supplier;

import adstandin.StandInAds;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class BannerLoader {
    private BannerLoader() {
    }

    /** Loads the placeholder into the banner view and reports to whatever listener is set then. */
    public static void load(ViewGroup banner, String adUnitId, Supplier<AdListener> listener) {
        StandInAds.load(adUnitId, () -> {
            banner.removeAllViews();
            banner.addView(StandInAds.placeholder(banner.getContext(), adUnitId, () -> {
                if (listener.get() != null) {
                    listener.get().onAdImpression();
                }
            }, () -> {
                if (listener.get() != null) {
                    listener.get().onAdClicked();
                    listener.get().onAdOpened();
                }
            }));
            if (listener.get() != null) {
                listener.get().onAdLoaded();
            }
        }, message -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
