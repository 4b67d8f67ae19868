/*
 * Builds Google Mobile Ads providers for the Banner, Native, NativeBanner, Interstitial and
 * RewardedVideo provider ids, and initialises the Mobile Ads SDK from stored vendor data.
 * createProvider switches on the provider id. When test ads are enabled in AdPreferences, it
 * replaces the configured unit id with a fixed one for every type except NativeBanner. It returns
 * null when required input is missing or the id matches none of the five cases. initVendorSdk
 * reads the app id and an optional volume from the JSON stored under the vendor name and reports
 * success as a boolean.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.BaseAdProviderFactory;
import com.welvelix.common.ad.admob.provider.AdmobBannerAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobInterstitialAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeAdProvider;
import com.welvelix.common.ad.admob.provider.AdmobNativeBannerAdProvider;
import com.welvelix.common.ad.admob.provider.RewardedVideoProvider;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;
import com.welvelix.common.ad.provider.BaseAdProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdmobAdProviderFactory extends BaseAdProviderFactory {
    private static final ThLogger log = ThLogger.forTag("AdmobAdProviderFactory");

    public AdmobAdProviderFactory() {
        // The same vendor name string is used as the key in initVendorSdk.
        super("Admob");
    }

    @Override
    public final AdProvider createProvider(Context context, ProviderEntity providerEntity, String adUnitId, AdSize2 adSize) {
        // Stays null for unmatched provider ids and failed checks, so callers must handle a null
        // result.
        BaseAdProvider adProvider = null;

        switch (providerEntity.providerId) {
            case "Banner":
                if (AdPreferences.isTestAdEnabled(context)) {
                    adUnitId = "ca-app-pub-3940256099942544/6300978111";
                    // Test mode supplies a 320 by 50 size when none is configured, so a test
                    // banner can be built even without a configured size.
                    if (adSize == null) {
                        // Change to Admob test default size
                        adSize = new AdSize2(320, 50);
                    }

                    log.debug("User test ad unit id: " + adUnitId);
                }

                // An empty unit id is checked before the size; either failure logs and leaves the
                // provider null.
                if (TextUtils.isEmpty(adUnitId)) {
                    log.error("adUnitId is empty");
                } else if (adSize == null) {
                    log.error("adSize is null");
                } else {
                    // The AdSize2 width and height are copied into the SDK's AdSize.
                    AdSize admobAdSize = new AdSize(adSize.width, adSize.height);

                    adProvider = new AdmobBannerAdProvider(context, providerEntity,
                            adUnitId, admobAdSize);
                }
                break;
            case "Native":
                if (AdPreferences.isTestAdEnabled(context)) {
                    // In test mode, one of two fixed native unit ids is picked at random on each
                    // call.
                    if (new Random().nextBoolean()) {
                        adUnitId = "ca-app-pub-3940256099942544/2247696110";
                    } else {
                        adUnitId = "ca-app-pub-3940256099942544/1044960115";
                    }

                    log.debug("User test ad unit id: " + adUnitId);
                }

                if (TextUtils.isEmpty(adUnitId)) {
                    log.error("adUnitId is empty");
                } else {
                    adProvider = new AdmobNativeAdProvider(context, providerEntity, adUnitId);
                }
                break;
            case "NativeBanner":
                // Native banners get no test-mode substitution, so both a non-empty unit id and a
                // size must come from configuration.
                if (TextUtils.isEmpty(adUnitId)) {
                    log.error("adUnitId is empty");
                } else if (adSize == null) {
                    log.error("adSize is null");
                } else {
                    AdSize admobAdSize = new AdSize(adSize.width, adSize.height);

                    adProvider = new AdmobNativeBannerAdProvider(context, providerEntity,
                            adUnitId, admobAdSize);
                }
                break;
            case "Interstitial":
                if (AdPreferences.isTestAdEnabled(context)) {
                    if (new Random().nextBoolean()) {
                        adUnitId = "ca-app-pub-3940256099942544/1033173712";
                    } else {
                        adUnitId = "ca-app-pub-3940256099942544/8691691433";
                    }

                    log.debug("User test ad unit id: " + adUnitId);
                }
                // No emptiness check here; the provider is created with whatever unit id remains.
                adProvider = new AdmobInterstitialAdProvider(context, providerEntity, adUnitId);
                break;
            case "RewardedVideo":
                if (AdPreferences.isTestAdEnabled(context)) {
                    adUnitId = "ca-app-pub-3940256099942544/5224354917";
                    log.debug("User test ad unit id: " + adUnitId);
                }
                adProvider = new RewardedVideoProvider(context, providerEntity, adUnitId);
                break;
        }
        return adProvider;
    }

    @Override
    public final boolean initVendorSdk(Context context) {
        // Vendor init data is looked up by vendor name; a missing entry makes initialisation
        // return false.
        JSONObject admobInfo = AdDataStore.getInstance().getVendorInitData("Admob");
        if (admobInfo == null) {
            log.error("Failed to get adVendorInitData. It's null");
            return false;
        }

        try {
            // appId is required; without it the SDK is not initialised.
            if (!admobInfo.has("appId")) {
                log.error("AdInitInfo is not well formatted, fail to init ad vendor. "
                        + "Vendor Name: Admob");
                return false;
            }

            String appId = admobInfo.getString("appId");
            MobileAds.initialize(context, appId);

            // Volume defaults to full (1) when adVolume is absent.
            float adVolume = 1;
            if (admobInfo.has("adVolume")) {
                adVolume = (float) admobInfo.getDouble("adVolume");
                // Clamped into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
                adVolume = Math.min(Math.max(0, adVolume), 1);
            }
            log.info("Set ad volume to " + adVolume);

            // Apply the app volume to the Mobile Ads settings
            MobileAds.setAppVolume(adVolume);
            return true;
        } catch (JSONException e) {
            log.warn("AdInitInfo is not json format. Vendor Name: Admob", e);
            return false;
        }
    }
}
