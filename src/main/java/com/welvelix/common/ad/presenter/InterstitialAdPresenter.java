/*
 * Interstitial presenter that accepts only InterstitialAdProvider. Each bound provider gets a
 * listener that relays load, failure, impression and click events to the base class's shared
 * listener. showAd displays the loaded ad and stores the current wall-clock time as the last
 * interstitial show time in AdPreferences. Close events skip the shared listener and go straight
 * to the presenter callback and the event dispatcher.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdEventDispatcher;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.callback.ClosableAdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.InterstitialAdProvider;
import com.welvelix.common.ad.listener.InterstitialAdProviderListener;

public class InterstitialAdPresenter extends LoadAndShowAdPresenter<ClosableAdPresenterListener> {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2E011B012D14020E1B0605332612371D0A173A0902021D"));

    /**
     * Replaced on every bind, so only the most recently bound provider holds the current instance;
     * cleared in destroy.
     */
    private InterstitialAdProviderListener mInterstitialListener;

    public InterstitialAdPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        super(context, adPresenterEntity, adProviders);
    }

    @Override
    protected boolean isSupportedProvider(AdProvider adProvider) {
        return adProvider instanceof InterstitialAdProvider;
    }

    @Override
    protected boolean bindProviderListener(AdProvider adProvider) {
        // Returning false makes tryLoadProvider skip this provider and try the next one.
        if (!isSupportedProvider(adProvider)) {
            logger.debug("Unrecognized adProvider, adProvider: " + adProvider);
            return false;
        }

        mInterstitialListener = new InterstitialAdProviderListener() {
            @Override
            public void onAdLoaded() {
                logger.debug(mAdPresenterEntity + " loaded");
                // The null check drops events after destroy, which clears mAdProviderListener.
                if (mAdProviderListener != null) {
                    mAdProviderListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                logger.debug(mAdPresenterEntity + " failed to load");
                if (mAdProviderListener != null) {
                    mAdProviderListener.onAdFailedToLoad();
                }
            }

            @Override
            public void onAdImpression() {
                logger.debug("onAdImpression, presenter" + mAdPresenterEntity);
                if (mAdProviderListener != null) {
                    mAdProviderListener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                logger.debug(mAdPresenterEntity + " clicked");
                if (mAdProviderListener != null) {
                    mAdProviderListener.onAdClicked();
                }
            }

            // Close goes directly to mPresenterCallback, which destroy does not clear, so a close
            // still reaches the caller after destroy.
            @Override
            public void onAdClosed() {
                logger.debug(mAdPresenterEntity + " closed");
                if (mPresenterCallback != null) {
                    mPresenterCallback.onAdClosed();
                }

                AdEventDispatcher.getInstance().onAdClosed(mAdPresenterEntity);
            }
        };

        InterstitialAdProvider interstitialAdProvider = (InterstitialAdProvider) adProvider;
        interstitialAdProvider.setCallback(mInterstitialListener);
        return true;
    }

    /**
     * Returns false for any other provider type, and LoadAndShowAdPresenter.showAd then records
     * nothing. The show time is stored only after showAd has been called.
     */
    @Override
    protected boolean showWithProvider(Context context, AdProvider adProvider) {
        if (!isSupportedProvider(adProvider)) {
            logger.debug("Unrecognized adProvider, adProvider: " + adProvider);
            return false;
        }

        InterstitialAdProvider interstitialAdProvider = (InterstitialAdProvider) adProvider;
        interstitialAdProvider.showAd();

        AdPreferences.setInterstitialLastShowTime(context, System.currentTimeMillis());
        return true;
    }

    @Override
    public void destroy(Context context) {
        // The listener reference is dropped before the base class destroys the providers and
        // clears the shared listener.
        mInterstitialListener = null;
        super.destroy(context);
    }
}
