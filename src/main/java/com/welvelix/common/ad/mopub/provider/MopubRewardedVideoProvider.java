/*
 * Loads and shows MoPub rewarded videos for one ad unit through the SDK's static
 * MoPubRewardedVideos API. load needs an Activity. It initializes the SDK and
 * MoPubRewardedVideoHelper, then registers a per-load callback keyed by the ad unit id that
 * forwards outcomes to eventReporter. isLoaded and showAd query and show by the same id. A closed
 * flag drops a second close callback for the same load, and destroy unregisters the callback.
 */
package com.welvelix.common.ad.mopub.provider;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.mopub.MoPubRewardedVideoHelper;
import com.welvelix.common.ad.provider.RewardedAdProvider;
import com.welvelix.common.ThLogger;

public final class MopubRewardedVideoProvider extends RewardedAdProvider {


    private static final ThLogger logger = ThLogger.forTag("MopubRewardedVideoAdProvider");

    private String adUnitId;
    private SdkConfiguration sdkConfiguration;
    private MoPubRewardedVideoHelper.RewardedVideoCallback rewardedListener;
    /**
     * True after the first onClosed since the most recent load; load resets it.
     */
    private boolean closed;

    public MopubRewardedVideoProvider(Context context, ProviderEntity adConfig, String adUnitId, SdkConfiguration sdkConfiguration) {
        super(context, adConfig);
        this.adUnitId = adUnitId;
        this.sdkConfiguration = sdkConfiguration;
    }

    @Override
    public final void load(Context context) {

        // A non-Activity context fails the load through onAdError before any SDK call is made.
        if (!(context instanceof Activity)) {
            logger.error("Current context is not Activity. " + adConfig);
            eventReporter.onAdError("Current context is not Activity.");
            return;
        }

        // SDK initialization runs on every load, before the helper and callback are set up.
        MoPubRewardedVideos.initializeRewardedVideo((Activity) context, sdkConfiguration);

        MoPubRewardedVideoHelper.init();


        // A new callback is built on every load and registered under adUnitId below.
        rewardedListener = new MoPubRewardedVideoHelper.RewardedVideoCallback() {
            @Override
            public final void onLoadFailure(MoPubErrorCode errorCode) {
                logger.debug("==> onRewardedVideoLoadFailure. ErrorCode: " + errorCode + ", " + adConfig);
                eventReporter.onAdError("ErrorCode: " + errorCode);
            }

            @Override
            public final void onStarted() {
                logger.debug("==> onRewardedVideoStarted., " + adConfig);
            }

            @Override
            public final void onClicked() {
                logger.debug("==> onRewardedVideoAdLeftApplication. It is when ad clicked., " + adConfig);
                eventReporter.onAdClicked();
            }

            @Override
            public final void onClosed() {
                logger.debug("==> onRewardedVideoAdClosed., " + adConfig);

                // A second close for the same load is dropped, so eventReporter sees at most one
                // onAdClosed per load.
                if (closed) {
                    logger.warn("Already closed. Ignore the double onRewardedVideoClosed. It is caused by Facebook Mopub Adapter wrong double calling.");
                    return;
                }

                eventReporter.onAdClosed();
                closed = true;
            }

            @Override
            public final void onLoadSuccess() {
                logger.debug("==> onRewardedVideoLoadSuccess, " + adConfig);

                // It is when the RewardedVideo ad is loaded successfully.
                eventReporter.onAdLoaded();
            }

            @Override
            public final void onPlaybackError(MoPubErrorCode errorCode) {
                logger.debug("==> onRewardedVideoAdFailedToLoad. ErrorCode: " + errorCode + ", " + adConfig);
                // Playback failures are reported through the same error path as load failures.
                eventReporter.onAdError("ErrorCode: " + errorCode);
            }

            @Override
            public final void onRewarded(MoPubReward reward) {
                logger.debug("==> onRewardedVideoCompleted. " + adConfig + ", rewarded: " + reward.isSuccessful() + ", Label: " + reward.getLabel() +
                        ", amount: " + reward.getAmount());

                // A successful reward is reported; an unsuccessful one is only logged.
                if (reward.isSuccessful()) {
                    eventReporter.onRewarded();
                }
            }
        };

        // Registered before loadRewardedVideo so that load results for this ad unit can reach the
        // callback.
        MoPubRewardedVideoHelper.registerListener(adUnitId, rewardedListener);

        MoPubRewardedVideos.loadRewardedVideo(adUnitId);

        eventReporter.onAdRequested();

        // Resetting here lets the close of the ad shown from this load be reported.
        closed = false;
    }

    @Override
    public final void showAd() {
        MoPubRewardedVideos.showRewardedVideo(adUnitId);

        // Reported right after the show call, without checking isLoaded.
        eventReporter.onAdShown();
    }

    @Override
    public final boolean isLoaded() {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void destroy(Context context) {
        // Unregisters the callback from the latest load, so SDK events for this ad unit no longer
        // reach this provider through it.
        MoPubRewardedVideoHelper.unregisterListener(adUnitId, rewardedListener);
        rewardedListener = null;
        super.destroy(context);
    }

    @Override
    public final long getTimeoutPeriod() {
        // One minute, in milliseconds (60,000).
        return DateUtils.MINUTE_IN_MILLIS;
    }
}
