/*
 * Adds showing on top of the base class's provider chain. loadWithProvider checks the chosen
 * provider and the show gate, rebinds its listener and starts its load. showAd asks the current
 * loaded provider to display through the subclass's showWithProvider, then fires onAdShown and
 * records the show in AdDataStore. Subclasses decide which providers are supported, how listeners
 * are bound and how a provider is shown.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;
import android.widget.Toast;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdShowChecker;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.NativeAdFlags;
import com.welvelix.common.ad.presenter.callback.AdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.LoadAndShowAdProvider;

public abstract class LoadAndShowAdPresenter<PresenterCallback extends AdPresenterListener>
        extends BaseAdPresenter<PresenterCallback> {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("2B000E001E0912340700131E0326150A1C0131131315"));

    /**
     * Package-private, so only presenters in this package can extend it.
     */
    LoadAndShowAdPresenter(Context context, AdPresenterEntity adPresenterEntity, AdProvider[] adProviders) {
        super(context, adPresenterEntity, adProviders);
    }

    /**
     * True only when a provider has loaded and has not timed out; it does not ask the provider's
     * own isLoaded.
     */
    public final boolean isAdReady() {
        boolean isAdReady = false;
        final AdProvider adProvider = getCurrentProvider();
        if (adProvider != null) {
            isAdReady = !adProvider.isTimeout();
        }

        return isAdReady;
    }

    /**
     * Asks the provider itself instead of relying on the base loaded flag alone.
     */
    @Override
    public boolean isLoaded() {
        AdProvider adProvider = getCurrentProvider();
        if (adProvider == null) {
            logger.debug("No Loaded Provider");
            return false;
        }
        if (!isSupportedProvider(adProvider)) {
            logger.debug("Unrecognized adProvider. AdProvider: " + adProvider);
            return false;
        }
        LoadAndShowAdProvider showAdProvider = (LoadAndShowAdProvider) adProvider;
        return showAdProvider.isLoaded();
    }

    @Override
    protected void loadWithProvider(Context context, AdProvider adProvider) {
        // A destroyed presenter returns without reporting anything to the shared listener.
        if (mDestroyed) {
            logger.warn("Presenter is destroyed, cancel loadAd");
            return;
        }
        // A rejection makes the base listener advance to the next provider.
        if (adProvider == null || !isSupportedProvider(adProvider)) {
            logger.debug("adsProvider is not valid: " + adProvider);
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        logger.debug("Start to load Ad for " + adProvider.getAdConfig());

        // if the ad shouldn't be shown again, load the next one
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            // Being gated counts as a rejection, so every remaining provider is tried and gated in
            // turn until the chain reports overall failure.
            if (mAdProviderListener != null) {
                mAdProviderListener.onAdRejected();
            }
            return;
        }

        // Binds again after tryLoadProvider already did, so the provider holds a fresh listener.
        // The result is ignored because support was checked above.
        bindProviderListener(adProvider);

        adProvider.load(context);
    }

    /**
     * Returns default NativeAdFlags on every early exit; enabled and visible are set true only
     * after a successful show.
     */
    public final NativeAdFlags showAd(Context context) {
        logger.debug("showAd");

        NativeAdFlags uiFlag = new NativeAdFlags();
        if (mDestroyed) {
            logger.warn("Presenter is destroyed, cancel show Ad");
            return uiFlag;
        }

        // if shouldn't show now, just return
        if (!AdShowChecker.canShowAd(mAdPresenterEntity)) {
            logger.warn("Shouldn't show, cancel show Ad");
            return uiFlag;
        }

        // Before any load this is null, and the shown subclasses' instanceof checks reject null,
        // so the default flags come back.
        AdProvider adProvider = getCurrentProvider();
        if (!isSupportedProvider(adProvider)) {
            logger.error("adProvider is not LoadAndShowAdProvider, cancel show ad");
            return uiFlag;
        }

        // False from the subclass means nothing was shown, so no show is recorded and no event
        // fires.
        if (!showWithProvider(context, adProvider)) {
            return uiFlag;
        }

        if (mAdProviderListener != null) {
            // Through the base listener this notifies the callback, sends "ad_pre_show" and
            // informs the dispatcher.
            mAdProviderListener.onAdShown();
        }


        // Records the show by provider name, optionally shows a debug toast with the config's
        // extra text, then stores the last show time per unit and per presenter.
        AdDataStore.getInstance().recordShow(adProvider.getAdConfig().providerName);
        if (AdDataStore.getInstance().shouldShowToastWhenShowAd()) {
            Toast toast = Toast.makeText(mContext, mAdPresenterEntity + ", " + adProvider.getAdConfig().extra, Toast.LENGTH_LONG);
            toast.show();
        }
        AdDataStore.getInstance().setLastShowTimeForUnit(mAdPresenterEntity, adProvider.getAdConfig(), System.currentTimeMillis());
        AdDataStore.getInstance().setLastShowTime(mAdPresenterEntity, System.currentTimeMillis());

        // success, return true
        uiFlag.enabled = true;
        // Both flags are set only on this success path.
        uiFlag.visible = true;
        return uiFlag;
    }

    @Override
    protected abstract boolean bindProviderListener(AdProvider adProvider);

    /**
     * @return if the ad provider is supported by the ad presenter
     */
    protected abstract boolean isSupportedProvider(AdProvider adProvider);

    /**
     * helper method of showAd, shows the ad of the given provider.
     *
     * @param context
     * @param adProvider
     * @return false if nothing was shown
     */
    protected abstract boolean showWithProvider(Context context, AdProvider adProvider);
}
