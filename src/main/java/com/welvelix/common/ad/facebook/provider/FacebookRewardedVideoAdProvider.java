/*
 * Wraps a Facebook RewardedVideoAd. load creates the ad, attaches a listener and starts loading.
 * The listener reports video completion as onRewarded, and forwards close, error, load, click and
 * impression to eventReporter. showAd plays the ad only once the SDK reports it loaded, and
 * destroy releases it. getTimeoutPeriod gives the lifetime of a loaded result.
 */
package com.welvelix.common.ad.facebook.provider;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.RewardedAdProvider;

public final class FacebookRewardedVideoAdProvider extends RewardedAdProvider {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("210E0C013D08190C3D0A133E1512020B390D3B0219260B3F1630111F030A1D"));
    private String adUnitId;
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoAdListener rewardedVideoAdListener;

    public FacebookRewardedVideoAdProvider(Context context, ProviderEntity adProviderEntity, String adUnitId) {
        super(context, adProviderEntity);
        this.adUnitId = adUnitId;
    }

    @Override
    public final void load(Context context) {
        // The ad is built with the context argument passed to load, and each call replaces the
        // field.
        rewardedVideoAd = new RewardedVideoAd(context, adUnitId);
        rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                logger.debug("onRewardedVideoCompleted.");
                // The reward is reported when the video completes, separately from onAdClosed.
                eventReporter.onRewarded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMsg = null;
                if (adError != null) {
                    errorMsg = "errorCode: " + adError.getErrorCode() + ", errorMessage: " + adError.getErrorMessage();
                }
                logger.error("==> onError, Error Msg: " + errorMsg);
                eventReporter.onAdFailedToLoad(errorMsg);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                logger.debug("onRewardedVideoAdLoaded");
                eventReporter.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logger.debug("onRewardedVideoAdOpened. Ad Click.");
                eventReporter.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                logger.debug("onLoggingImpression. ");
                eventReporter.onAdImpression();
            }

            @Override
            public void onRewardedVideoClosed() {
                logger.debug("onRewardedVideoAdClosed.");
                eventReporter.onAdClosed();
            }
        };

        // The listener is set before loadAd so that load callbacks are captured.
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        rewardedVideoAd.loadAd();
        eventReporter.onAdLoading();
    }

    @Override
    public final void showAd() {
        // In either guard case nothing is shown and no shown event is reported; only an error is
        // logged.
        if (rewardedVideoAd == null) {
            logger.error("mRewardedVideoAd is null");
            return;
        }
        if (!rewardedVideoAd.isAdLoaded()) {
            logger.error("RewardedVideoAd not loaded. Failed to show.");
            return;
        }

        // Show the ad
        rewardedVideoAd.show();
        eventReporter.onAdShown();
    }

    @Override
    public final boolean isLoaded() {
        // False before load and after destroy, since the field is null then.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void destroy(Context context) {
        // Nulling the field makes isLoaded false and turns showAd into a logged no-op after
        // destroy.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        rewardedVideoAdListener = null;
        super.destroy(context);
    }

    @Override
    public final long getTimeoutPeriod() {
        // 30 × 60 × 1000 = 1,800,000 ms, or 30 minutes.
        return 30 * 60 * 1000L;
    }
}
