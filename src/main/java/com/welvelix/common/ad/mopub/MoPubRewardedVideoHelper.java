/*
 * Routes MoPub's single global rewarded video listener to one callback per ad unit id. init
 * installs that listener once. Providers call registerListener before a load and
 * unregisterListener when they are done. Every SDK event is then looked up in the shared static
 * map by its unit id, and events for unit ids with no callback are dropped.
 */
package com.welvelix.common.ad.mopub;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.welvelix.common.ThLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按 ad unit id 分发 Mopub RewardedVideo 的回调
 */
public final class MoPubRewardedVideoHelper {

    private static final ThLogger LOG = ThLogger.forTag("MoPubRewardedVideosHelper");

    /**
     * 每个 ad unit id 对应一个回调
     */
    private static Map<String, RewardedVideoCallback> listeners = new HashMap<>();
    /**
     * Guarded by the synchronized init, so the global listener is installed at most once per
     * process.
     */
    private static volatile boolean initialized = false;

    /**
     * 监听
     */
    public static void registerListener(String adUnitId, RewardedVideoCallback callback) {
        // A second registration for the same unit id replaces the first. If the SDK is still
        // loading that unit, the old callback is first told the load failed with CANCELLED, so its
        // owner is not left waiting. Either way, only the new callback receives later events.
        RewardedVideoCallback old = listeners.get(adUnitId);
        if (old != null) {
            LOG.debug("Already exist ad Unit id in listener. Because Mopub can only request on ad unit id once. Previous request is cancelled. If it is loaded, previous video is consumed.");
            // 如果前一个请求仍在加载，通知其已取消
            if (MoPubRewardedVideos.isLoading(adUnitId)) {
                old.onLoadFailure(MoPubErrorCode.CANCELLED);
            }

            listeners.remove(adUnitId);
        }
        listeners.put(adUnitId, callback);
    }

    /**
     * Removes the entry only when the registered callback is this very instance, so a provider
     * that was replaced cannot remove its successor's callback.
     */
    public static void unregisterListener(String adUnitId, RewardedVideoCallback callback) {
        RewardedVideoCallback registeredCallback = listeners.get(adUnitId);
        if (registeredCallback == callback) {
            listeners.remove(adUnitId);
        }
    }

    /**
     * Nothing reaches the registered callbacks until this has run; later calls return at once.
     */
    public synchronized static void init() {
        if (initialized) {
            return;
        }

        // 设置全局监听器，按 ad unit id 转发回调
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                // Each forwarder looks up the callback when the event arrives, so an event for a
                // unit that was unregistered in the meantime goes nowhere.
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onLoadSuccess();
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onLoadFailure(errorCode);
                }
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onStarted();
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onPlaybackError(errorCode);
                }
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onClicked();
                }
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                RewardedVideoCallback callback = listeners.get(adUnitId);
                if (callback != null) {
                    callback.onClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // One completion may name several unit ids; each one that has a callback receives
                // the same reward object.
                for (String adUnitId : adUnitIds) {
                    RewardedVideoCallback callback = listeners.get(adUnitId);
                    if (callback != null) {
                        callback.onRewarded(reward);
                    }
                }
            }
        });

        initialized = true;
    }

    /**
     * Receives the SDK events for one ad unit. onLoadFailure also carries CANCELLED when a newer
     * registration replaces one that is still loading.
     */
    public static abstract class RewardedVideoCallback {
        public abstract void onLoadSuccess();

        public abstract void onLoadFailure(MoPubErrorCode errorCode);

        public abstract void onRewarded(MoPubReward reward);

        public abstract void onStarted();

        public abstract void onPlaybackError(MoPubErrorCode errorCode);

        public abstract void onClicked();

        public abstract void onClosed();
    }
}
