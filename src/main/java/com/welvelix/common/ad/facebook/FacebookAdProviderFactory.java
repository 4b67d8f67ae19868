/*
 * Builds Facebook Audience Network ad providers, one kind per call, chosen by the entity's
 * providerId, and registers a Facebook renderer with the shared MoPub renderer registry when
 * constructed. initVendorSdk starts the SDK. createProvider first checks the test-ad preference:
 * when it is on, it prefixes the ad unit id with a randomly picked test creative name and '#'. It
 * then returns the matching provider, or null for an id it does not know.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AudienceNetworkAds;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.facebook.provider.FacebookBannerAdProvider;
import com.welvelix.common.ad.facebook.provider.FacebookInterstitialAdProvider;
import com.welvelix.common.ad.facebook.provider.FacebookNativeAdProvider;
import com.welvelix.common.ad.facebook.provider.FacebookRewardedVideoAdProvider;
import com.welvelix.common.ad.mopub.MoPubRendererRegistry;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.Random;

public final class FacebookAdProviderFactory extends BaseAdProviderFactory {

    private static final ThLogger logger = ThLogger.forTag("FacebookAdProviderFactory");

    public FacebookAdProviderFactory() {
        super("Facebook");
        // The registry instance is shared, so its renderer list is only appended to when contains
        // finds no matching entry; repeated construction then does not keep growing it.
        MoPubRendererRegistry rendererRegistry = MoPubRendererRegistry.getInstance();
        FacebookMopubRendererFactory rendererFactory = new FacebookMopubRendererFactory();
        if (!rendererRegistry.renderers.contains(rendererFactory)) {
            rendererRegistry.renderers.add(rendererFactory);
        }
    }

    @Override
    public final boolean initVendorSdk(Context context) {
        // Returns true whatever the SDK does; no initialization result is checked here.
        AudienceNetworkAds.initialize(context);
        return true;
    }

    @Override
    public final AdProvider createProvider(Context context, ProviderEntity providerEntity, String adUnitId, AdSize2 adSize) {
        // The test branch only rewrites adUnitId; the provider chosen below is the same either
        // way.
        if (AdPreferences.isTestAdEnabled(context)) {
            String testUnitIdPrefix = null;
            // Each case draws an index bounded by its array length; for example, nextInt(10)
            // yields 0 to 9 for the ten native names. A providerId outside these four cases leaves
            // the prefix null.
            switch (providerEntity.providerId) {
                case "Native":
                    // 测试广告位ID前缀
                    testUnitIdPrefix = new String[]{
                            "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
                            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
                            "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
                            "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
                            "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK",
                    }[new Random().nextInt(10)];
                    break;
                // Same ten creatives as native plus PLAYABLE, hence nextInt(11).
                case "Interstitial":
                    testUnitIdPrefix = new String[]{
                            "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
                            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
                            "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
                            "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
                            "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK",
                            "PLAYABLE"
                    }[new Random().nextInt(11)];
                    break;
                // Only the six video creatives and PLAYABLE, so nextInt(7).
                case "RewardedVideo":
                    testUnitIdPrefix = new String[]{
                            "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
                            "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
                            "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
                            "PLAYABLE"
                    }[new Random().nextInt(7)];
                    break;
                // Banners draw from the two image creatives only.
                case "Banner":
                    testUnitIdPrefix = new String[]{"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK"}[new Random().nextInt(2)];
                    break;
            }

            // A prefix exists only when a case matched. For example, a Banner with unit "123"
            // could become "IMG_16_9_LINK#123".
            if (!TextUtils.isEmpty(testUnitIdPrefix)) {
                adUnitId = testUnitIdPrefix + "#" + adUnitId;
                logger.debug("Use test adUnitId:" + adUnitId + ", adProviderEntity:" + providerEntity);
            }
        }

        // Only the banner provider receives adSize. An unrecognized providerId returns null, so
        // callers must expect null.
        switch (providerEntity.providerId) {
            case "Interstitial":
                return new FacebookInterstitialAdProvider(context, providerEntity, adUnitId);
            case "Native":
                return new FacebookNativeAdProvider(context, providerEntity, adUnitId);
            case "Banner":
                return new FacebookBannerAdProvider(context, providerEntity, adUnitId, adSize);
            case "RewardedVideo":
                return new FacebookRewardedVideoAdProvider(context, providerEntity, adUnitId);
            default:
                return null;
        }
    }
}
