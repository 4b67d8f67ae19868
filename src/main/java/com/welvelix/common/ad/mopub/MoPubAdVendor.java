/*
 * Builds MoPub ad providers and starts the MoPub SDK. initVendorSdk reads the vendor's stored init
 * data, builds an SdkConfiguration from its adUnitId and starts the SDK; createProvider then picks
 * a provider class by the entity's provider id. The saved configuration is passed only to rewarded
 * video providers, so one created before a successful init receives null. When test ads are
 * enabled in preferences, each type swaps the given ad unit id for a fixed test id before building
 * its provider.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.mopub.provider.MopubBannerProvider;
import com.welvelix.common.ad.mopub.provider.MopubInterstitialProvider;
import com.welvelix.common.ad.mopub.provider.MopubNativeProvider;
import com.welvelix.common.ad.mopub.provider.MopubRewardedVideoProvider;
import com.welvelix.common.ad.provider.AdProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoPubAdVendor extends BaseAdProviderFactory {

    static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("2A001F113D2612371D001236031315290E072B08041E"));

    /**
     * Null until initVendorSdk succeeds; a later successful init replaces it, and a failed one
     * leaves the earlier value in place.
     */
    private SdkConfiguration sdkConfiguration;

    public MoPubAdVendor() {
        super("Mopub");
    }


    /**
     * The providerId chooses the type. Unmatched ids fall through to the final return of null, and
     * a null id makes the String switch throw a NullPointerException.
     */
    @Override
    public AdProvider createProvider(Context context,
                                     ProviderEntity providerEntity,
                                     String adUnitId,
                                     AdSize2 adSize2
    ) {
        String type = providerEntity.providerId;
        switch (type) {
            case "Native":
                if (AdPreferences.isTestAdEnabled(context)) {
                    adUnitId = "11a17b188668469fb0412708c3d16813";
                    LOG.debug("User test ad unit id: " + adUnitId);
                }
                return new MopubNativeProvider(context, providerEntity, adUnitId);
            case "Banner":
                if (AdPreferences.isTestAdEnabled(context)) {
                    // A null size becomes 320 by 50 only in test mode; outside it, a null adSize2
                    // reaches the banner provider as is.
                    if (adSize2 == null) {
                        adSize2 = new AdSize2(320, 50);
                    }
                    // A height of 250 picks the first test unit; any other height, such as the 50
                    // of the default size, picks the second.
                    if (adSize2.height == 250) {
                        adUnitId = "252412d5e9364a05ab77d9396346d73d";
                    } else {
                        adUnitId = "b195f8dd8ded45fe847ad89ed1d016da";
                    }
                    LOG.debug("User test ad unit id: " + adUnitId);
                }
                return new MopubBannerProvider(context, providerEntity, adUnitId, adSize2);
            case "Interstitial":
                if (AdPreferences.isTestAdEnabled(context)) {
                    adUnitId = "24534e1901884e398f1253216226017e";
                    LOG.debug("User test ad unit id: " + adUnitId);
                }
                return new MopubInterstitialProvider(context, providerEntity, adUnitId);
            case "RewardedVideo":
                if (AdPreferences.isTestAdEnabled(context)) {
                    // nextInt(2) yields 0 or 1, so each call picks either test unit with even
                    // odds.
                    if (new Random().nextInt(2) == 0) {
                        adUnitId = "920b6145fb1546cf8b5cf2ac34638bb7";
                    } else {
                        adUnitId = "15173ac6d3e54c9389b9a5ddca69b34b";
                    }
                    LOG.debug("User test ad unit id: " + adUnitId);
                }
                return new MopubRewardedVideoProvider(context, providerEntity, adUnitId, sdkConfiguration);
        }
        return null;
    }


    /**
     * Returns false when the init data is missing, lacks adUnitId or cannot be read as JSON. A
     * return of true means initializeSdk was called, not that the SDK has finished, since
     * completion is only logged by the listener.
     */
    @Override
    public boolean initVendorSdk(Context context) {
        JSONObject mopubInfo = AdDataStore.getInstance().getVendorInitData("Mopub");
        if (mopubInfo == null) {
            LOG.error("Failed to get adVendorInitData. It's null");
            return false;
        }

        try {
            if (!mopubInfo.has("adUnitId")) {
                LOG.error("No AdUnitId in AdInitInfo, fail to init ad vendor. Vendor Name: Mopub");
                return false;
            }

            SdkConfiguration.Builder sdkConfigurationBuilder = new SdkConfiguration.Builder(mopubInfo.getString("adUnitId"));
            // MoPub's own logging is raised to DEBUG only when ThLogger's level is 2 or lower;
            // otherwise the builder default stays.
            if (ThLogger.getLogLevel() <= 2) {
                sdkConfigurationBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
            }
            sdkConfiguration = sdkConfigurationBuilder.build();

            MoPub.initializeSdk(context, sdkConfiguration,
                    new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            LOG.debug("==> onInitializationFinished");

                        }
                    });
            return true;
        } catch (JSONException e) {
            LOG.warn("AdInitInfo is not json format. Vendor Name: Mopub", e);
            return false;
        }
    }
}
