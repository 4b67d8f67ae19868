/*
 * Unlike the real SDK, this stub ignores the load request and reports every failed load as
 * ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import adstandin.StandInAds;

/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = false;
        StandInAds.load(adUnitId, () -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }, message -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the placeholder; the reward is given when it has been watched to the close. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(context, adUnitId, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        }, () -> { }, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdLeftApplication();
            }
        }, () -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
                // The reward's type and amount are fixed here, where the real SDK takes them from
                // the ad unit's settings.
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
