/*
 * Wraps the Google Mobile Ads rewarded video instance as a RewardedAdProvider for one ad unit id.
 * load gets the instance for the given context and attaches a listener that forwards the SDK's
 * loaded, closed, rewarded, left-application and failed callbacks to the inherited eventReporter.
 * It then starts the request and reports loading. showAd shows the ad only once the SDK says it is
 * loaded. destroy releases the SDK ad and drops the listener before the base class cleans up.
 */
package com.welvelix.common.ad.admob.provider;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.MobileAds;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.RewardedAdProvider;

import java.util.concurrent.TimeUnit;

public final class RewardedVideoProvider extends RewardedAdProvider {
    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("260B020B3D3513100E1D003A03200E0B0A0B1E03261500190D3B0204"));

    private RewardedVideoAd rewardedAd;
    private RewardedVideoAdListener rewardListener;
    private String adUnitId;

    public RewardedVideoProvider(Context context, ProviderEntity adConfig, String adUnitId) {
        super(context, adConfig);
        // Kept so every later load requests the same unit, and so getAdUnitId can report it.
        this.adUnitId = adUnitId;
    }

    @Override
    public final void load(Context context) {
        // A non-Activity context does not stop the load; it only logs a warning, because mediation
        // adapters may need an Activity.
        if (!(context instanceof Activity)) {
            logger.warn(" It's important to use an Activity context instead of an Application context when calling MobileAds.getRewardedVideoAdInstance(). If your ad placement is configured for medation, this context is passed to mediation adapters, and several adapters require an Activity context to load ads.");
        }
        // The result is held in rewardedAd, which showAd, isLoaded and destroy all check for
        // null, so calling them before load is harmless.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // Each load builds a new listener and replaces the earlier one; its callbacks read
        // adConfig and eventReporter from the base class.
        rewardListener = new RewardedVideoAdListener() {
            @Override
            public final void onRewardedVideoAdLoaded() {
                logger.debug("==> onRewardedVideoAdLoaded, " + adConfig);
                eventReporter.onAdLoaded();
            }

            @Override
            public final void onRewardedVideoAdOpened() {
                // Opening, start and completion are only logged; no event goes to eventReporter
                // for them.
                logger.debug("==> onRewardedVideoAdOpened. , " + adConfig);
            }

            @Override
            public final void onRewardedVideoStarted() {
                logger.debug("==> onRewardedVideoStarted., " + adConfig);

            }

            @Override
            public final void onRewardedVideoAdClosed() {
                logger.debug("==> onRewardedVideoAdClosed., " + adConfig);
                // Closing is reported on its own; a reward, if any, arrives through onRewarded and
                // is reported separately.
                eventReporter.onAdClosed();
            }

            @Override
            public final void onRewarded(RewardItem rewardItem) {
                //A callback indicates rewarding a user with the reward item
                logger.debug("==> onRewarded. " + adConfig + ", " + "Type: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
                eventReporter.onRewarded();
            }

            @Override
            public final void onRewardedVideoAdLeftApplication() {
                logger.debug("==> onRewardedVideoAdLeftApplication. It is when ad clicked., " + adConfig);
                // The SDK gives no click callback here, so leaving the application is counted as
                // the click.
                eventReporter.onAdClicked();
            }

            @Override
            public final void onRewardedVideoAdFailedToLoad(int errorCode) {
                logger.debug("==> onRewardedVideoAdFailedToLoad. ErrorCode: " + errorCode + ", " + adConfig);
                // The numeric code is passed on as text, so code 3 is reported as "ErrorCode: 3".
                eventReporter.onAdFailedToLoad("ErrorCode: " + errorCode);
            }

            @Override
            public final void onRewardedVideoCompleted() {
                logger.debug("==> onRewardedVideoCompleted, " + adConfig);

            }
        };
        // The listener is attached before loadAd so the loaded or failed callback for this request
        // reaches it.
        rewardedAd.setRewardedVideoAdListener(rewardListener);
        rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());

        // Reported after the request starts; whether it succeeded comes later through the
        // listener.
        eventReporter.onAdLoading();
    }

    @Override
    public final void showAd() {
        if (rewardedAd == null) {
            logger.warn("mRewardedVideoAd is null");
            return;
        }
        // When the ad is not ready, only a warning is logged and no shown event is reported.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            // Reported right after show() is called, not from an SDK callback.
            eventReporter.onAdShown();

        } else {
            logger.warn("RewardedVideoAd not loaded. Failed to show.");
        }
    }

    @Override
    public final boolean isLoaded() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    @Override
    public final long getTimeoutPeriod() {
        // Thirty minutes, which is 1,800,000 milliseconds.
        return TimeUnit.MINUTES.toMillis(30);
    }

    @Override
    public final String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public final void destroy(Context context) {
        if (rewardedAd != null) {
            // The SDK ad is destroyed first, then the listener reference is cleared, then the base
            // class cleans up.
            rewardedAd.destroy(context);
        }
        rewardListener = null;
        super.destroy(context);
    }
}
