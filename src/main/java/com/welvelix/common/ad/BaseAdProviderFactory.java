/*
 * Common gatekeeping for one ad vendor's provider factory. createAdProvider runs a chain of checks
 * and returns null at the first failure, calling the subclass's createProvider only when all of
 * them pass. The chain checks the vendor name, that the provider entity names this vendor, lazy
 * SDK initialization, the vendor preference and always/never-show flags, the per-day show cap, and
 * a non-empty ad unit id. Subclasses supply initVendorSdk and createProvider. The initialized flag
 * is set only from initVendorSdk's result.
 */
package com.welvelix.common.ad;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.provider.AdProvider;

public abstract class BaseAdProviderFactory implements AdProviderFactory {
    private static final ThLogger gThLogger = ThLogger.forTag(ThLogger.decrypt("250E1C011E03261500190D3B0204210E0C1030150F"));
    String vendorName;
    /**
     * Becomes true only through a successful initVendorSdk. A failed attempt leaves it false, so
     * the next createAdProvider tries to initialize again.
     */
    private boolean initialized = false;

    public BaseAdProviderFactory(String vendorName) {
        this.vendorName = vendorName;
    }

    @Override
    public final String getName() {
        return this.vendorName;
    }

    @Override
    public final AdProvider createAdProvider(Context context, AdPresenterEntity presenterEntity, ProviderEntity providerEntity) {
        String adProviderStr = providerEntity.toString();
        gThLogger.debug("Create adProvider. AdPresenterStr: " + presenterEntity + ", adProvider: " + adProviderStr + ", adVendor: " + this.vendorName);

        // AdVendor为空,广告供应商不启用
        if (TextUtils.isEmpty(this.vendorName)) {
            gThLogger.warn("Cannot get adVendor for adProvider. AdProvider: " + adProviderStr);
            return null;
        }

        // config控制的广告供应商不一致
        if (!this.vendorName.equals(providerEntity.providerName)) {
            gThLogger.debug("AdVendors are not consistent. AdProviderEntity's AdVendor: " + providerEntity.providerName + ", AdVendor in Factory: " + this.vendorName);
            return null;
        }

        // 供应商未初始化
        if (!this.initialized) {
            // initialize can leave the flag false (vendor disabled in preferences or SDK init
            // failed), which is why the flag is checked a second time.
            this.initialize(context);
        }

        // 供应商还没初始化好
        if (!this.initialized) {
            gThLogger.error("Fail to init when create");
            return null;
        }

        // 检查供应商是否启用
        AdDataStore adDataStore = AdDataStore.getInstance();
        String vendor = this.vendorName;
        adDataStore.checkDataProvider();
        boolean vendorAllowed = adDataStore.isVendorEnabledInPreferences(vendor);
        // The vendor must be allowed, and ads set to always show or not set to never show. This
        // mirrors the overrides in AdShowChecker.canShowAd.
        boolean enabled = vendorAllowed && (adDataStore.shouldAlwaysShowAd() || !adDataStore.shouldNeverShowAd());
        if (!enabled) {
            gThLogger.warn("AdVendor of adProvider is not enabled. Don't create adProvider. AdProvider: " + adProviderStr + ", Vendor: " + this.vendorName);
            return null;
        }

        // 检测该供应商是否今天能继续展示

        // 获得供应商当日最大展示次数
        AdDataStore adDataStore2 = AdDataStore.getInstance();
        String vendor2 = this.vendorName;
        adDataStore2.checkDataProvider();
        long maxShowTimes = adDataStore2.dataProvider.getVendorMaxShowTimesPerDay(vendor2);
        // Example: with a cap of 5 and yesterday as the last show date, the count resets to 0 and
        // creation goes on. With today's date and a count of 5, it returns null. A null last show
        // date leaves the stored count unchanged.
        if (maxShowTimes > 0L) {
            AdDataStore adDataStore3 = AdDataStore.getInstance();
            String vendor3 = this.vendorName;
            String currentDate = AdDataStore.getCurrentDate();

            // 最近展示日期
            String lastShowDate = adDataStore3.dataProvider.getLastShowDate(vendor3);

            // 换日后重置展示次数
            if (lastShowDate != null && !lastShowDate.equals(currentDate)) {
                // The reset is written before the count is read, so the first create of a new day
                // sees 0.
                adDataStore3.dataProvider.setShowTimes(vendor3, 0);
            }
            long showTimes = adDataStore3.dataProvider.getShowTimes(vendor3);
            // This method only compares the count and never increments it.
            if (showTimes >= maxShowTimes) {
                gThLogger.debug("Ad reaches the max ad show times. Max Show Time: " + maxShowTimes + ", Ad Vendor: " + this.vendorName + ", Show Times: " + showTimes);
                return null;
            }
        }

        // 获取和创建真正的广告provider
        // Verify adUnitId
        AdDataStore adDataStore4 = AdDataStore.getInstance();
        adDataStore4.checkDataProvider();
        // A missing or empty AdUnitId in the provider config stops creation before the subclass is
        // called.
        String adUnitId = adDataStore4.dataProvider.getAdUnitId(presenterEntity, providerEntity);
        if (TextUtils.isEmpty(adUnitId)) {
            gThLogger.debug("Cancel createAdProvider because adUnitId is null, adPresenter: " + presenterEntity + ", adProvider: " + providerEntity.extra);
            return null;
        }
        gThLogger.debug("createAdProvider, adUnitId: " + adUnitId + ", adPresenter: " + presenterEntity + ", adProvider: " + providerEntity.extra);
        // Create AdProvider
        adDataStore4.checkDataProvider();
        // The size can be null when AdSize is unset or malformed, and createProvider then receives
        // that null.
        AdSize2 adSize = adDataStore4.dataProvider.getAdSize(presenterEntity, providerEntity);
        return createProvider(context, providerEntity, adUnitId, adSize);
    }

    @Override
    public final void initialize(Context context) {
        // Once initialization has succeeded, later calls only log.
        if (this.initialized) {
            gThLogger.debug("Already inited. Don't init again. AdVendor: " + this.vendorName);
        } else if (TextUtils.isEmpty(this.vendorName)) {
            gThLogger.warn("AdVendor is null. Stop init.");
        } else {
            gThLogger.debug("Init ad vendor: " + this.vendorName);

            // 检测供应商是否可用，如果可用就开始初始化
            if (AdDataStore.getInstance().isVendorEnabledInPreferences(this.vendorName)) {
                this.initialized = initVendorSdk(context);
            } else {
                gThLogger.debug("AdVendor is not enabled. Don't init it. AnVendor: " + this.vendorName);
            }
        }
    }

    /**
     * 初始化广告供应商SDK
     */
    public abstract boolean initVendorSdk(Context context);

    /**
     * 创建广告供应商
     */
    public abstract AdProvider createProvider(Context context, ProviderEntity providerEntity, String adUnitId, AdSize2 adSize2);

    @Override
    public String toString() {
        return "AdProviderFactory with Vendor: " + this.vendorName;
    }
}
