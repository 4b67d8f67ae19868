package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class MoPubRewardedVideos {
    private static Context context;
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loading = new HashSet<>();
    private static final Set<String> loaded = new HashSet<>();

    private MoPubRewardedVideos() {
    }

    /** Private in the SDK (its init calls it); this project calls it directly. */
    public static void initializeRewardedVideo(Activity activity, SdkConfiguration sdkConfiguration) {
        context = activity.getApplicationContext();
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        loading.add(adUnitId);
        loaded.remove(adUnitId);
        StandInAds.load(adUnitId, () -> {
            loading.remove(adUnitId);
            loaded.add(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        }, message -> {
            loading.remove(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.UNSPECIFIED);
            }
        });
    }

    /** Not public in the SDK; this project calls it. */
    public static boolean isLoading(String adUnitId) {
        return loading.contains(adUnitId);
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /** Plays the placeholder; the reward is given when it has been watched to the close. */
    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            if (listener != null) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.UNSPECIFIED);
            }
            return;
        }
        StandInAds.showFullScreen(context, adUnitId, () -> {
            if (listener != null) {
                listener.onRewardedVideoStarted(adUnitId);
            }
        }, () -> { }, () -> {
            if (listener != null) {
                listener.onRewardedVideoClicked(adUnitId);
            }
        }, () -> {
            if (listener != null) {
                // The reward is always an empty label and amount 1; the SDK gives the ad unit's
                // reward.
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 1));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
