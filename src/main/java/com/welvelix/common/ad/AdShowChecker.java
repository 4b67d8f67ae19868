/*
 * Decides whether an ad presenter may show now. It combines the always-show and never-show flags
 * and placement enablement from AdDataStore with time limits read from AdDataStore's data provider
 * and from AdConfigs. Each time check subtracts a stored timestamp from System.currentTimeMillis()
 * and compares the gap with a configured minimum. Before touching dataProvider, every step fetches
 * AdDataStore.getInstance() and calls checkDataProvider(). The class holds no state of its own.
 */
package com.welvelix.common.ad;

import android.util.Pair;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdDataStore;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;

import java.util.List;

public final class AdShowChecker {
    private static final ThLogger gThLogger = ThLogger.forTag(ThLogger.decrypt("260B3C0C30102608030607262F130B1F0A16"));

    /**
     * The checks run in order: always/never-show overrides, placement enabled, global interstitial
     * gap, cooldown since update, per-placement interval, then gaps to other ads. The first
     * failure returns false.
     */
    public static boolean canShowAd(AdPresenterEntity adPresenterEntity) {
        boolean canShow;
        boolean allowed;

        if (adPresenterEntity == null) {
            gThLogger.debug("Ad is disabled, adPresenterStr is empty");
            return false;
        }

        AdDataStore instance = AdDataStore.getInstance();

        boolean alwaysShow = instance.shouldAlwaysShowAd();
        // Always-show short-circuits to true before any enable or timing check, so timing
        // limits only apply when it is off.
        if (alwaysShow) {
            gThLogger.debug("Ad is enabled, shouldAlwaysShow, adPresenterStr: " + adPresenterEntity);
            return true;
        }

        boolean neverShow = instance.shouldNeverShowAd();
        // Never-show blocks all ads unless always-show already returned true above.
        if (neverShow) {
            gThLogger.debug("Ad is disabled, shouldNeverShowAd, adPresenterStr: " + adPresenterEntity);
            return false;
        }

        // Called before every dataProvider access in this class.
        instance.checkDataProvider();
        // 确定是否能显示
        canShow = instance.dataProvider.isPlacementEnabled(adPresenterEntity);
        if (!canShow) {
            gThLogger.debug("Ad is disabled, adPresenterStr: " + adPresenterEntity);
            return false;
        }

        if (adPresenterEntity.type == AdPresenterType.Interstitial) {
            // 得到是全局插页广告间的显示间隔
            long globalInterstitialInterval = AdConfigs.getGlobalInterstitialInterval();
            allowed = true;

            // A zero or negative global interval turns this check off. Example: with an interval
            // of 60000 ms and the last interstitial shown 20000 ms ago, 20000 < 60000, so the ad
            // is blocked. A last show time of 0 skips the check.
            if (globalInterstitialInterval > 0L) {
                AdDataStore adDataStore = AdDataStore.getInstance();
                adDataStore.checkDataProvider();

                // 得到插页广告的最近一次显示时间
                long lastInterstitialShowTime = adDataStore.dataProvider.getInterstitialLastShowTime();
                if (lastInterstitialShowTime > 0L) {
                    // 时间间隔是否满足要求
                    long showTimeInterval = System.currentTimeMillis() - lastInterstitialShowTime;
                    // A last show time in the future gives a negative gap and does not block.
                    if (showTimeInterval > 0L && showTimeInterval < globalInterstitialInterval) {
                        allowed = false;
                        gThLogger.debug("Interstitial Ad is within the interstitial ads internal limitation(" + globalInterstitialInterval + ")");
                    }
                }
            }

            // 插页广告非法跳出
            if (!allowed) {
                return false;
            }
        }


        AdDataStore adDataStore2 = AdDataStore.getInstance();
        adDataStore2.checkDataProvider();
        // 获取广告冷却时间
        long interval = adDataStore2.dataProvider.getDelaySinceFreshInstall(adPresenterEntity);

        allowed = true;
        // 如果冷却时间大于0
        if (interval > 0L) {
            // 获取当前时间戳
            long currentTimeMillis = System.currentTimeMillis();
            adDataStore2 = AdDataStore.getInstance();
            adDataStore2.checkDataProvider();
            // 得到广告更新的时间
            long updateTime = adDataStore2.dataProvider.getUpdateTime();

            if (currentTimeMillis >= updateTime && currentTimeMillis - updateTime < interval) {
                allowed = false;
                gThLogger.debug("Ads (" + adPresenterEntity + ") is within the delay time, skip showing, delayInSeconds=" + interval);
            }
        }

        if (!allowed) {
            return false;
        }

        // 获取本条广告的显示周期
        AdDataStore adDataStore = AdDataStore.getInstance();
        adDataStore.checkDataProvider();
        long interval2 = adDataStore.dataProvider.getInterval(adPresenterEntity);

        // 得到广告的上次展示时间
        adDataStore = AdDataStore.getInstance();
        adDataStore.checkDataProvider();
        long lastShowTime = adDataStore.dataProvider.getPlacementLastShowTime(adPresenterEntity);

        // 计算距离上次展示时间
        long showTimeInterval = System.currentTimeMillis() - lastShowTime;

        allowed = true;

        // 判断本次展示距离上次展示时间间隔是否满足条件
        if (showTimeInterval > 0L && showTimeInterval < interval2) {
            allowed = false;
            gThLogger.debug("Ads (" + adPresenterEntity + ") is within the ads internal limitation(" + interval2 + ")");
        }

        if (!allowed) {
           return false;
        }
        // 检查与其他广告之间的展示间隔
        return shouldShowByIntervalOfTwoAds(adPresenterEntity);
    }

    /**
     * Every configured pair must pass. A pair whose other placement has no positive last show time
     * is skipped. Example: pairs [(A, 60000)] with A shown 30000 ms ago give false.
     */
    private static boolean shouldShowByIntervalOfTwoAds(AdPresenterEntity adPresenterEntity) {
        List<Pair<String, Long>> intervalOfTwoAds = AdConfigs.getIntervalBetweenOtherAds(adPresenterEntity);
        if (intervalOfTwoAds == null || intervalOfTwoAds.size() <= 0) {
            gThLogger.debug("No interval of two ads for " + adPresenterEntity);
            return true;
        }

        boolean shouldShow = true;
        for (Pair<String, Long> p : intervalOfTwoAds) {
            String placement = p.first;
            long intervalInMillis = p.second;

            AdDataStore adDataStore = AdDataStore.getInstance();
            adDataStore.checkDataProvider();
            long otherAdLastShowTime = adDataStore.dataProvider.getLastShowTime(placement);
            if (otherAdLastShowTime <= 0L) {
                gThLogger.debug("No last show time of " + placement + ", return true for shouldShowByIntervalOfTwoAds");
                continue;
            }

            long showedInterval = System.currentTimeMillis() - otherAdLastShowTime;
            // Unlike the other checks, a negative gap (the other ad's time lies in the future)
            // fails here and blocks the show.
            if (showedInterval >= 0L && showedInterval >= intervalInMillis) {
                gThLogger.debug("The show interval " + showedInterval + " between " + adPresenterEntity + " and " + placement + " is larger than min interval of two ads " + intervalInMillis);
                continue;
            }

            gThLogger.debug("The show interval " + showedInterval + " between " + adPresenterEntity + " and " + placement + " is less than min interval of two ads " + intervalInMillis);
            shouldShow = false;
            break;
        }
        gThLogger.debug("Should show ad by interval: " + shouldShow);
        return shouldShow;
    }
}
