/*
 * Reads ad settings from the remote config under the "ads" namespace and turns them into booleans,
 * durations, counts, vendor lists and provider entities for the rest of the ad code. Global
 * switches come from a "Config" request carrying the version held by AdDataStore, while
 * per-placement settings are looked up by placement or by presenter name. Most getters return a
 * default (false, 0 or null) when the config object is absent, but isVideoMuted defaults to true.
 * Timing and flash settings go through a primary/fallback holder, so an MVP presenter can take
 * values from the config under its name. No state is kept, and each call queries ConfigManager
 * again.
 */
package com.welvelix.common.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.util.ArrayUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdSize2;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.ConfigObject;
import com.welvelix.common.remoteconfig.ConfigRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 加载config，利用config控制是否加载广告、出现时机等，mvp设置等
public final class AdConfigs {
    private static final ThLogger gThLogger = ThLogger.forTag(ThLogger.decrypt("260B3D01320802022C000A390E112F0A03143A15"));

    /**
     * 是否按类型跟踪AdPresenter
     */
    public static boolean isTrackAdPresenterByTypeEnabled() {
        // False when the ads config is absent or lacks the key.
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }
        return config.getBoolean("TrackAdPresenterByTypeEnabled", false);
    }

    /**
     * 检查是否需要跟踪该广告供应商
     */
    public static boolean isTrackAdVendor(String vendor) {
        String[] trackAdVendors;
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }

        // 需要跟踪的AdVendorList
        trackAdVendors = config.getStringArray("TrackAdVendorList");

        // 没有需要跟踪的
        if (trackAdVendors == null) {
            return false;
        }

        // 肯定要跟踪
        if (trackAdVendors.length == 1 && trackAdVendors[0].equals("ALL")) {
            return true;
        }

        // 列表中是否有与传参相同的元素
        return ArrayUtils.contains(trackAdVendors, vendor);
    }

    /**
     * 检查是否需要跟踪该AdPresenter的请求时间
     */
    public static boolean isTrackAdPresenterRequestTime(String adPresenter) {
        String[] trackAdPresenters;
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }

        // 需要跟踪的AdPresenter列表
        trackAdPresenters = config.getStringArray("TrackAdPresenterRequestTimeList");
        if (trackAdPresenters == null) {
            return false;
        }

        // 肯定要跟踪
        if (trackAdPresenters.length == 1 && trackAdPresenters[0].equals("ALL")) {
            return true;
        }

        return ArrayUtils.contains(trackAdPresenters, adPresenter);
    }

    /**
     * 检查是否需要跟踪该AdPresenter
     */
    public static boolean isTrackAdPresenter(AdPresenterEntity adPresenterEntity) {
        String[] trackAdPresenters;
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }

        // 需要跟踪的AdPresenter列表
        trackAdPresenters = config.getStringArray("TrackAdPresenterList");
        if (trackAdPresenters == null) {
            return false;
        }

        // 跟踪所有AdPresenter
        if (trackAdPresenters.length == 1 && trackAdPresenters[0].equals("ALL")) {
            return true;
        }

        // 列表中是否包含该广告位
        return ArrayUtils.contains(trackAdPresenters, adPresenterEntity.placement);
    }

    /**
     * 是否启用广告资源预加载
     */
    public static boolean isAdResourcePreloadEnabled() {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }
        return config.getBoolean("AdResourcePreloadEnabled", false);
    }

    /**
     * 获取预加载时限
     */
    public static long getPreloadTimeoutPeriod(ProviderEntity providerEntity) {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return 0L;
        }
        ConfigObject preloadTimeoutPeriodConfig = config.getObject("PreloadTimeoutPeriod");
        if (preloadTimeoutPeriodConfig == null) {
            return 0L;
        }
        // Returns 0 when the ads config or the PreloadTimeoutPeriod object is missing, and
        // otherwise the duration stored under the entity's provider field.
        return preloadTimeoutPeriodConfig.getDuration(providerEntity.provider);
    }

    /**
     * 获取供应商每日最大展示次数
     */
    public static long getVendorMaxShowTimesPerDay(String vendor) {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return 0L;
        }
        ConfigObject maxShowTimesPerDayConfig = config.getObject("AdVendorMaxShowTimesPerDay");
        if (maxShowTimesPerDayConfig == null) {
            return 0L;
        }
        // 0 means no per-day cap; BaseAdProviderFactory only enforces the cap when the value is
        // greater than zero.
        return maxShowTimesPerDayConfig.getLong(vendor);
    }

    /**
     * 获取供应商请求超时时间
     */
    public static long getVendorRequestTimeoutPeriod(String vendor) {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return 0L;
        }
        ConfigObject requestTimeoutPeriodConfig = config.getObject("AdVendorRequestTimeoutPeriod");
        if (requestTimeoutPeriodConfig == null) {
            return 0L;
        }
        // A missing config and an explicit zero both come back as 0, so callers cannot tell them
        // apart.
        return requestTimeoutPeriodConfig.getDuration(vendor);
    }

    /**
     * 获取已经禁用的广告供应商列表
     */
    public static String[] getDisabledVendorList() {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return null;
        }
        // Returns null when the ads config is missing, so callers need a null check.
        return config.getStringArray("DisabledVendorList");
    }

    /**
     * 获取向Config获取广告信息
     */
    private static ConfigObject getAdsConfig() {
        // Global switches read through this request use whatever config version AdDataStore
        // reports at call time.
        ConfigRequest request = createAdsRequest("Config");
        return ConfigManager.getInstance().getConfig(request);
    }

    /*
     * 是否广告配置可用
     */
    public static boolean hasConfigManager() {
        // Reports only whether ConfigManager is ready, not whether any ads key exists.
        return ConfigManager.getInstance().isReady();
    }

    /*
    * 检查Presenter是否启用
    * */
    public static boolean isPresenterEnabled(AdPresenterEntity adPresenterEntity) {
        return isPresenterEnabled(adPresenterEntity.placement);
    }

    /*
    * 检查Config中该配置项是否启用
    * */
    public static boolean isPresenterEnabled(String adPresenterStr) {
        // A missing placement config or a missing Enabled key both count as disabled.
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{adPresenterStr});
        if (config == null) {
            return false;
        }
        return config.getBoolean("Enabled", false);
    }

    // 根据Flow配置创建广告供应商实体列表
    public static ProviderEntity[] getAdProviders(AdPresenterEntity adPresenterEntity) {
        String[] providersFlow;
        ProviderEntity[] adProviders;
        // Flow and Providers are read from the config under the presenter's name, whereas
        // enablement and the timing holder look up its placement.
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{adPresenterEntity.name});
        if (config == null) {
            return null;
        } else {
            providersFlow = config.getStringArray("Flow");
            // Returns null for a missing or empty Flow. An empty array can still come out below
            // when no flow entry resolves.
            if (providersFlow == null || providersFlow.length <= 0) {
                gThLogger.error("No Flow setting for " + adPresenterEntity);
                return null;
            }

            // 根据config上传下来的广告配置，在app本地创造广告实例
            ConfigObject mProviders = config.getObject("Providers");
            if (mProviders == null) {
                return null;
            }
            List<ProviderEntity> providerList = new ArrayList<>();
            // Walks Flow in order, so the result keeps the configured order. A flow key with no
            // Providers entry or an empty ProviderType is skipped with no error. Example: Flow
            // [a,b,c] where b lacks ProviderType gives entities for a and c.
            for (String provider : providersFlow) {
                ConfigObject configObject = mProviders.getObject(provider);
                gThLogger.debug("Provider " + provider + ": " + configObject);
                if (configObject != null) {
                    String providerName = configObject.getString("ProviderType", null);
                    if (!TextUtils.isEmpty(providerName)) {
                        providerList.add(new ProviderEntity(providerName, provider, configObject));
                    }
                }
            }
            adProviders = providerList.toArray(new ProviderEntity[0]);
        }
        return adProviders;
    }

    // 检测广告中的音频是否需要静音
    public static boolean isVideoMuted(AdPresenterEntity adPresenterEntity) {
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{adPresenterEntity.name});
        if (config == null) {
            // A missing config keeps video muted, so only an explicit VideoMute false unmutes it.
            return true;
        }
        return config.getBoolean("VideoMute", true);
    }

    // ad presenter两个广告之间的展示间隔时间
    static List<Pair<String, Long>> getIntervalBetweenOtherAds(AdPresenterEntity adPresenterEntity) {
        AdTimeTracker config = createConfigHolder(adPresenterEntity);
        if (config == null) {
            return null;
        } else {
            // Reads the name config only when a fallback exists (MVP presenters) and primary lacks
            // the IntervalBetweenOtherAds key. When the key is present in primary, primary wins.
            return (config.fallback != null && !config.primary.hasKey("IntervalBetweenOtherAds") ? config.fallback : config.primary).getPairs("IntervalBetweenOtherAds");
        }
    }

    // 获得 广告展示周期
    public static long getInterval(AdPresenterEntity adPresenterEntity) {
        AdTimeTracker config = createConfigHolder(adPresenterEntity);
        if (config == null) {
            return 0L;
        }
        // Returns 0 when the placement has no config at all.
        return config.getDuration("Interval");
    }

    // 初次安装后能展示的最短时间
    public static long getDelaySinceFreshInstall(AdPresenterEntity adPresenterEntity) {
        AdTimeTracker config = createConfigHolder(adPresenterEntity);
        if (config == null) {
            return 0L;
        }
        return config.getDuration("DelaySinceFreshInstall");
    }

    private static ConfigObject getProviderConfig(AdPresenterEntity adPresenterEntity, ProviderEntity adProviderEntity) {
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{adPresenterEntity.name});
        if (config == null) {
            return null;
        }
        ConfigObject providers = config.getObject("Providers");
        if (providers == null) {
            return null;
        }
        // Provider configs are indexed by the entity's extra field inside the Providers object of
        // the presenter name's config.
        return providers.getObject(adProviderEntity.extra);
    }


    public static String getAdUnitId(AdPresenterEntity adPresenterEntity, ProviderEntity adProviderEntity) {
        ConfigObject providerConfig = getProviderConfig(adPresenterEntity, adProviderEntity);
        if (providerConfig == null) {
            return null;
        }

        return providerConfig.getString("AdUnitId", null);
    }

    public static AdSize2 getAdSize(AdPresenterEntity adPresenterEntity, ProviderEntity adProviderEntity) {
        ConfigObject config = getProviderConfig(adPresenterEntity, adProviderEntity);
        if (config == null) {
            return null;
        } else {
            String adSizeStr = config.getString("AdSize", null);
            if (TextUtils.isEmpty(adSizeStr)) {
                return null;
            } else {
                // Expects two comma-separated integers, and anything after the second is ignored.
                // Example: "320, 50" gives AdSize2(320, 50). "320" is logged and gives null, and
                // "a,50" throws NumberFormatException, which is caught below and also gives null.
                String[] stringArray = adSizeStr.split(",");
                if (stringArray.length < 2) {
                    gThLogger.warn("AdSize string is invalid:" + adSizeStr);
                    return null;
                } else {
                    AdSize2 adSize;
                    try {
                        adSize = new AdSize2(Integer.valueOf(stringArray[0].trim()), Integer.valueOf(stringArray[1].trim()));
                    } catch (Exception e) {
                        gThLogger.error(e);
                        return null;
                    }
                    return adSize;
                }
            }
        }
    }

    // 是否启用闪光效果
    public static boolean isFlashEffectEnabled(AdPresenterEntity adPresenterEntity) {
        AdTimeTracker config = createConfigHolder(adPresenterEntity);
        if (config == null) {
            return false;
        } else {
            // Uses the same primary/fallback rule as IntervalBetweenOtherAds, applied to the
            // FlashEffect key.
            return (config.fallback != null && !config.primary.hasKey("FlashEffect") ? config.fallback : config.primary).getBoolean("FlashEffect", false);
        }
    }

    // 获取供应商的初始化数据
    public static JSONObject getVendorInitData(String vendor) {
        ConfigRequest request = createAdsRequest("VendorInitData");
        ConfigObject config = ConfigManager.getInstance().getConfig(request);
        if (config == null) {
            return null;
        }
        ConfigObject vendorConfig = config.getObject(vendor);
        if (vendorConfig == null) {
            return null;
        }
        // Returns the raw JSON of the vendor's entry from a separate VendorInitData request that
        // uses the same config version source.
        return vendorConfig.json;
    }

    // 特定广告启用了mvp
    public static boolean isMVPEnabled(String placement, AdPresenterType adPresenterType) {
        // A null placement config gives false before any global check. A per-placement MVPEnabled
        // key then decides outright, even when false. Otherwise MVP needs the global
        // MVPEnabled/<type name> flag true and the placement absent from MVPDisabledAdPresenters.
        // Example: no placement key, MVPEnabled/Interstitial true, placement listed as disabled
        // gives false.
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{placement});
        if (config == null) {
            return false;
        } else if (config.hasKey("MVPEnabled")) {
            return config.getBoolean("MVPEnabled", false);
        } else {
            ConfigObject adsConfig = getAdsConfig();
            if (adsConfig == null) {
                return false;
            } else if (!adsConfig.getBooleanByPath(new String[]{"MVPEnabled", adPresenterType.name})) {
                return false;
            } else {
                String[] disabledAdPresenters = adsConfig.getStringArray("MVPDisabledAdPresenters");
                if (disabledAdPresenters != null && ArrayUtils.contains(disabledAdPresenters, placement)) {
                    gThLogger.debug("MVP is disabled for " + placement);
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    // MVP是否使用原始的原生广告位
    public static boolean isMVPUseOriginalNativeAdPlacement(String placement) {
        ConfigObject config = getAdsConfig();
        if (config == null) {
            return false;
        }
        // The path is key then placement, so each placement has its own flag under
        // MVPUseOriginalNativeAdPlacement.
        return config.getBooleanByPath(new String[]{"MVPUseOriginalNativeAdPlacement", placement});
    }

    // 获取MVP广告的Presenter
    public static String getMVPAdPresenter(String placement) {
        ConfigObject config = ConfigManager.getInstance().getConfig("ads", new String[]{placement});
        if (config == null) {
            return null;
        }
        return config.getString("MVPAdPresenter", null);
    }

    // 获取两次全局插页广告间的展示时间间隔
    public static long getGlobalInterstitialInterval() {
        ConfigObject config = getAdsConfig();
        // AdShowChecker applies the global interstitial gap only when this is above 0, so 0 turns
        // that check off.
        return config == null ? 0L : config.getDuration("GlobalInterstitialInterval");
    }

    public static String[] getOnlyButtonClickableVendors(AdPresenterEntity adPresenterEntity, String param) {
        // The param is upper-cased before going into the request, and null stays null.
        String newParam = param != null ? param.toUpperCase() : null;


        // The lookup path is the list name followed by the placement, giving the vendors listed
        // for this placement.
        String[] replaceVendors = new String[]{"OnlyButtonClickableVendorList", adPresenterEntity.placement};
        ConfigRequest request = new ConfigRequest("ads", replaceVendors, newParam);
        return ConfigManager.getInstance().getStringArray(request);
    }

    public static String[] getShowHighlightVendors(AdPresenterEntity adPresenterEntity, String param) {
        String newParam = param != null ? param.toUpperCase() : null;
        ConfigRequest request = new ConfigRequest("ads", new String[]{"ShowHighlightVendorList", adPresenterEntity.placement}, newParam);
        return ConfigManager.getInstance().getStringArray(request);
    }

    /*
     * 取得广告位配置，mvp时附带名称对应的配置
     * */
    private static AdTimeTracker createConfigHolder(AdPresenterEntity adPresenterEntity) {
        // Returns null when the placement has no config, even for an MVP presenter whose name
        // config exists, so every holder-based getter then returns its default.
        ConfigObject primary;

        // 得到广告的类型
        String placement = adPresenterEntity.placement;
        String name = adPresenterEntity.name;
        boolean mvp = adPresenterEntity.mvp;

        // 从config中获取当前广告的本地配置
        primary = ConfigManager.getInstance().getConfig("ads", new String[]{placement});

        if (primary == null) {
            return null;
        }

        ConfigObject fallback;


        // Only MVP presenters get a fallback. For the rest it stays null and only primary is read.
        if (mvp) {
            fallback = ConfigManager.getInstance().getConfig("ads", new String[]{name});
        } else {
            fallback = null;
        }

        return new AdTimeTracker(primary, fallback);
    }

    private static ConfigRequest createAdsRequest(String replaceVersion) {
        // A new request is built on each call, so a version change in AdDataStore applies from the
        // next read.
        return new ConfigRequest("ads", replaceVersion, AdDataStore.getInstance().getConfigVersion());
    }

}
