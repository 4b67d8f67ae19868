/*
 * Loads a splash ad for a placement through a SplashAdProvider and passes it the presenter's
 * timeout and container just before each load. loadWithProvider rejects other provider types and
 * placements that AdShowChecker refuses. bindProviderListener attaches a listener that forwards
 * provider events to mAdProviderListener. destroy drops the listener and the container before the
 * base teardown.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.callback.SplashAdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.SplashAdProvider;
import com.welvelix.common.ad.listener.SplashAdProviderListener;

public final class SplashAdPresenter extends BaseAdPresenter<SplashAdPresenterListener> {
    public static final ThLogger LOG = ThLogger.forTag("SplashAdPresenter");

    private SplashAdProviderListener splashListener;
    /**
     * Timeout in milliseconds, 2 * 1000 = 2000 by default; it is copied onto the provider at each
     * load, so a change made after load does not reach a provider that is already loading.
     */
    public long timeoutMillis = 2 * 1000; // default to 2s
    /**
     * Container handed to the provider at load time; destroy sets it to null.
     */
    public ViewGroup container;

    public SplashAdPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        super(context, adPresenterEntity, adProviders);
    }

    @Override
    protected void loadWithProvider(Context context, AdProvider provider) {
        // Any provider other than a SplashAdProvider is reported as rejected and is never loaded.
        if (!(provider instanceof SplashAdProvider)) {
            LOG.debug("adsProvider is not valid: " + provider);
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        LOG.debug("Start to load Ad for " + provider.getAdConfig());

        // A placement that the show rules refuse is also reported as rejected instead of being
        // loaded.
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        ((SplashAdProvider) provider).timeout = timeoutMillis;
        ((SplashAdProvider) provider).container = container;
        provider.load(context);
    }

    /**
     * Returns false and attaches nothing for a provider that is not a SplashAdProvider.
     */
    @Override
    protected boolean bindProviderListener(AdProvider provider) {
        if (provider instanceof SplashAdProvider) {
            // Only failure and impression are forwarded; splash load success and clicks do not
            // reach mAdProviderListener from here.
            splashListener = new SplashAdProviderListener() {
                @Override
                public void onAdFailedToLoad() {
                    LOG.error("onAdFailedToLoad, presenter: " + mAdPresenterEntity + ", provider: " + provider.getAdConfig());
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {
                    LOG.debug("onAdImpression, presenter" + mAdPresenterEntity);
                    if (mAdProviderListener != null) {
                        mAdProviderListener.onAdImpression();
                    }
                }
            };
            ((SplashAdProvider) provider).setCallback(splashListener);
            return true;
        } else {
            LOG.error("Unrecognized ad provider: " + provider);
            return false;
        }
    }

    /**
     * Clearing the container here means the presenter no longer holds a view group after teardown.
     */
    @Override
    public void destroy(Context context) {
        LOG.debug("destroy");
        splashListener = null;
        container = null;
        super.destroy(context);
    }
}
