/*
 * Serves a MoPub interstitial through this app's own ad stack. loadInterstitial turns MoPub's
 * server extras into a config object, gates on a minimum app version, builds one ad provider
 * through the matching factory, and wraps it in a MixInterstitialAdPresenter whose callbacks are
 * relayed to MoPub's listener. showInterstitial and onInvalidate then act on that presenter, using
 * the Context saved during load. Each failure before the presenter exists is reported to MoPub as
 * UNSPECIFIED and ends the load early.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdProviderFactory;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.MixInterstitialAdPresenter;
import com.welvelix.common.ad.presenter.callback.ClosableAdPresenterListener;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeAdProvider;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigObject;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixInterstitialCustomEvent extends CustomEventInterstitial {

    private static final ThLogger logger = ThLogger.forTag("MixInterstitialCustomEvent");

    /**
     * Saved by loadInterstitial for the later show and destroy calls.
     */
    private Context context;
    /**
     * Stays null when loading stops before the presenter is built, and showInterstitial and
     * onInvalidate then leave it alone.
     */
    private MixInterstitialAdPresenter adPresenter;
    private ClosableAdPresenterListener presenterListener;

    @SuppressWarnings("TryWithIdenticalCatches")
    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context = context;

        // Each server extra becomes a JSON field so ConfigManager can read it as a typed config
        // value; a put that throws is logged, that key is skipped, and the rest are still copied.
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
        // A minVersionCode of zero or less turns the version gate off. Example: minVersionCode 120
        // against an installed versionCode 118 fails the load, while 120 or higher passes.
        if (minVersionCode > 0) {
            DeviceUtils.AppVersionInfo versionInfo = DeviceUtils.getAppVersionInfo(context, context.getPackageName());
            if (versionInfo == null) {
                logger.error("Version code is null");
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
            if (versionInfo.versionCode < minVersionCode) {
                logger.debug("Current version code is less than min version code. " +
                        "Current Version Code: " + versionInfo.versionCode + ", minVersionCode: " + minVersionCode);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                return;
            }
        }

        // Each branch below that cannot build a provider only logs and leaves this null, so the
        // single check after them reports the failure once.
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
                // The entity gets providerType plus the suffix "-Mopub" as its second argument,
                // and the factory is then looked up by the entity's providerName.
                ProviderEntity providerEntity = new ProviderEntity(providerType,
                        providerType + "-Mopub", configObject);
                AdProviderFactory providerFactory = AdManager.getInstance().getProviderFactory(providerEntity.providerName);
                if (providerFactory == null) {
                    logger.debug("Cannot get AdProviderFactory by adVendor: " + providerEntity.providerName);
                } else if (providerFactory instanceof BaseAdProviderFactory) {
                    adProvider = ((BaseAdProviderFactory) providerFactory).createProvider(context, providerEntity, adUnitId, createAdSize(configObject));
                } else {
                    logger.debug("AdProviderFactory is not BaseAdProviderFactory" + providerFactory);
                }
            }
        }

        if (adProvider == null) {
            logger.error("Failed to create AdProvider");
            listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }


        // Without an adPresenterStr extra the presenter is named I_MopubMix.
        String adPresenterStr = configObject.getString("adPresenterStr", "I_MopubMix");
        AdPresenterEntity adPresenterEntity = new AdPresenterEntity(adPresenterStr, AdPresenterType.Interstitial);
        // The presenter gets a one-element provider array, so only the provider built above can
        // serve this ad.
        adPresenter = new MixInterstitialAdPresenter(context, adPresenterEntity, new AdProvider[]{adProvider});

        String nativeLayoutType = configObject.getString("nativeLayoutType", null);
        // Set adStyle
        String adStyle = "1";
        if (nativeLayoutType != null) {
            if (nativeLayoutType.equals("0")) {
                if (adProvider instanceof AdmobNativeAdProvider) {
                    UnifiedNativeAd nativeAd = ((AdmobNativeAdProvider) adProvider).nativeAd;
                    if (nativeAd != null) {
                        if (nativeAd.getMediaContent() != null) {
                            boolean isPortrait = nativeAd.getMediaContent().getAspectRatio() < 1.0f;
                            if (!isPortrait) {
                                logger.debug("width > heigth, use card style");
                            } else {
                                logger.debug("width > heigth, use fullscreen style");
                                adStyle = "2";
                            }
                        }
                    }
                }
            } else {
                adStyle = nativeLayoutType;
            }
        }
        adPresenter.adVariant = adStyle;
        adPresenter.mDisableTrack = true;

        // Relays each presenter event to the MoPub listener captured from this load call, logging
        // the matching MoPub event first; closing maps to dismissed with no log entry.
        presenterListener = new ClosableAdPresenterListener() {
            @Override
            public void onAdLoaded(String adProviderName) {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_SUCCESS);
                listener.onInterstitialLoaded();
            }

            @Override
            public void onAdFailedToLoad() {
                MoPubLog.log(MoPubLog.AdLogEvent.LOAD_FAILED);
                listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdShown() {
                MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
                listener.onInterstitialShown();
            }

            @Override
            public void onAdClicked() {
                MoPubLog.log(MoPubLog.AdLogEvent.CLICKED);
                listener.onInterstitialClicked();
            }

            @Override
            public void onAdImpression() {
                MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "ad impression");
                listener.onInterstitialImpression();
            }

            @Override
            public void onAdClosed() {
                listener.onInterstitialDismissed();
            }
        };
        adPresenter.mPresenterCallback = presenterListener;
        // Loading starts only after the callback is attached, so an early load result still
        // reaches MoPub's listener.
        adPresenter.loadAd(context);

        MoPubLog.log(MoPubLog.AdLogEvent.LOAD_ATTEMPTED);
    }

    /**
     * Reads adSize as "width,height". Example: "320, 50" splits into "320" and " 50", is trimmed,
     * and yields 320 by 50; parts after the second are ignored. An empty value gives null, a
     * single part gives null with a warning, and a non-integer part is logged and gives null.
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

    @Override
    public void showInterstitial() {
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_ATTEMPTED);
        // Without a presenter from a completed setup, the show call is skipped.
        if (adPresenter != null) {
            adPresenter.showAd(context);
        }
        MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS);
    }

    @Override
    public void onInvalidate() {
        // Drops the listener reference and destroys the presenter with the Context saved at load
        // time.
        presenterListener = null;
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }
    }
}
