package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
