package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public final class RewardedVideoAd extends FullScreenAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        adListener = listener;
    }

    @Override
    void onShown() {
    }

    /** Watched to the close: the reward is completed, then the video closes. */
    @Override
    void onClosed() {
        if (adListener != null) {
            ((RewardedVideoAdListener) adListener).onRewardedVideoCompleted();
            ((RewardedVideoAdListener) adListener).onRewardedVideoClosed();
        }
    }
}
