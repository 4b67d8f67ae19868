package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    public static void setAppVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        }
        if (appId == null) {
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting the app volume.");
        }
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
