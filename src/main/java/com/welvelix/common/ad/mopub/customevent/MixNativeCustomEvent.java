/*
 * Serves a MoPub native ad through this app's own ad stack. loadNativeAd parses MoPub's server
 * extras into a config object, gates on a minimum app version, builds one ad provider through the
 * matching factory, and wraps it in a NativeBannerAdPresenter built with the view helpers that
 * AdManager supplies. Presenter events reach MoPub through a MixNativeAd made on each successful
 * load, with an impression reported at most once per loaded ad from either onAdImpression or
 * onAdShown. onInvalidate tears down the presenter and the current MixNativeAd.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.helper.ButtonAdPresenter;
import com.welvelix.common.ad.helper.NativeAndBannerPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;
import com.welvelix.common.ad.presenter.callback.NativeAdPresenterListener;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BannerAdProvider;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigObject;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixNativeCustomEvent extends CustomEventNative {

    public static final ThLogger logger = ThLogger.forTag("MixNativeCustomEvent");

    /**
     * Saved by loadNativeAd for destroying the presenter in onInvalidate.
     */
    private Context context;
    private NativeAdPresenterListener presenterListener;
    public NativeBannerAdPresenter nativeAdPresenter;
    /**
     * Replaced with a new MixNativeAd on each successful load, and null until the first one.
     */
    public MixNativeAd nativeAd;
    /**
     * Shared guard for the presenter's impression callback and onAdShown; it is reset to false on
     * each load so every newly loaded ad can report one impression.
     */
    public boolean impressionRecorded = false;
    /**
     * True when the provider built during load is a BannerAdProvider; it stays unchanged if the
     * load fails before a provider exists.
     */
    public boolean isBannerProvider;

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    public final void loadNativeAd(Context context, CustomEventNative.CustomEventNativeListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;

        // Copies each server extra into JSON so ConfigManager can read typed values; a failing put
        // is logged and only that key is lost.
        JSONObject jsonObject = new JSONObject();
        for (String key : serverExtras.keySet()) {
            try {
                jsonObject.put(key, serverExtras.get(key));
            } catch (JSONException e) {
                logger.error(e);
            }
        }
        logger.debug("server params:" + jsonObject.toString());

        // Create ConfigObject
        ConfigObject configObject = ConfigManager.getInstance().getConfigObject(jsonObject);

        // Check min version code
        long minVersionCode = configObject.getLong("minVersionCode");
        // Zero or less disables the gate; for example, minVersionCode 120 rejects an installed
        // versionCode 118.
        if (minVersionCode > 0) {
            DeviceUtils.AppVersionInfo versionInfo = DeviceUtils.getAppVersionInfo(context, context.getPackageName());
            if (versionInfo == null) {
                logger.error("Version code is null");
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
            if (versionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. " +
                        "Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Each branch that cannot build a provider only logs, leaving this null for the single
        // failure report below.
        AdProvider adProvider = null;

        String adUnitId = configObject.getString("adUnitId", null);
        logger.debug("AdUnitId: " + adUnitId);
        if (TextUtils.isEmpty(adUnitId)) {
            logger.debug("AdUnitId is null");
        } else {
            String providerType = configObject.getString("providerType", null);
            logger.debug("ProviderType: " + providerType);
            if (TextUtils.isEmpty(providerType)) {
                logger.debug("ProviderType is null");
            } else {
                ProviderEntity providerEntity = new ProviderEntity(providerType,
                        providerType + "-Mopub", configObject);
                AdProviderFactory providerFactory = AdManager.getInstance().getProviderFactory(providerEntity.providerName);
                if (providerFactory == null) {
                    logger.debug("Cannot get AdProviderFactory by adVendor: " + providerEntity.providerName);
                } else if (providerFactory instanceof BaseAdProviderFactory) {
                    // Only a BaseAdProviderFactory is given the unit id and the parsed size; other
                    // factory types leave the provider null.
                    adProvider = ((BaseAdProviderFactory) providerFactory).createProvider(context, providerEntity, adUnitId, createAdSize(configObject));
                } else {
                    logger.debug("AdProviderFactory is not BaseAdProviderFactory" + providerFactory);
                }
            }
        }

        if (adProvider == null) {
            logger.error("Failed to create AdProvider");
            listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            return;
        } else {
            isBannerProvider = adProvider instanceof BannerAdProvider;
        }


        // Defaults to NB_MopubMix when the extras carry no adPresenterStr, and the same entity
        // names both the view helpers and the presenter.
        String adPresenterStr = configObject.getString("adPresenterStr", "NB_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.NativeAndBanner);
        Pair<ButtonAdPresenter, NativeAndBannerPresenter> presenterPair = AdManager.getInstance().createViewHelperPair(context, adPresenterEntity);
        nativeAdPresenter = new NativeBannerAdPresenter(context, adPresenterEntity, new AdProvider[]{adProvider},
                presenterPair.first, presenterPair.second);
        nativeAdPresenter.mDisableTrack = true;

        // Only four callbacks are overridden here; the rest keep EmptyNativeAdPresenterListener's
        // behavior.
        presenterListener = new EmptyNativeAdPresenterListener() {

            @Override
            public void onAdFailedToLoad() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdLoaded(String adProviderName) {
                // Reset before the new MixNativeAd is made, so the guard applies to each loaded ad
                // rather than to the whole custom event.
                impressionRecorded = false;
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);
                nativeAd = new MixNativeAd(MixNativeCustomEvent.this);
                listener.onNativeAdLoaded(nativeAd);
            }


            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                // Skipped before any load success, or after an impression was already reported
                // here or through onAdShown.
                if (nativeAd != null && !impressionRecorded) {
                    nativeAd.recordImpression();
                    impressionRecorded = true;
                }
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);
                // Unlike impressions, every click is forwarded.
                if (nativeAd != null) {
                    nativeAd.recordClick();
                }
            }
        };
        nativeAdPresenter.mPresenterCallback = presenterListener;
        // Started after the callback is attached, so an early result still reaches MoPub's
        // listener.
        nativeAdPresenter.loadAd(context);

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    /**
     * Parses adSize as "width,height", so "320, 50" is trimmed to 320 by 50. An empty value gives
     * null, a single part gives null with a warning, and a non-integer part is logged and gives
     * null.
     */
    private static AdSize2 createAdSize(ConfigObject configObject) {
        String adSizeStr = configObject.getString("adSize", null);
        if (TextUtils.isEmpty(adSizeStr)) {
            return null;
        }

        String[] sizeStrArray = adSizeStr.split(",");
        if (sizeStrArray.length < 2) {
            logger.warn("AdSize string is invalid:" + adSizeStr);
            return null;
        }

        try {
            return new AdSize2(Integer.valueOf(sizeStrArray[0].trim()), Integer.valueOf(sizeStrArray[1].trim()));
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * The provider has built the ad's view: MoPub hears the impression, once per loaded ad.
     */
    public final void onAdShown() {
        if (nativeAd != null && !impressionRecorded) {
            nativeAd.recordImpression();
            impressionRecorded = true;
        }
    }

    @Override
    public final void onInvalidate() {
        // Drops the listener reference, destroys the presenter with the saved Context, and then
        // calls the ad's destroy, which is empty in MixNativeAd.
        presenterListener = null;
        if (nativeAdPresenter != null) {
            nativeAdPresenter.destroy(context);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
