/*
 * A singleton listener that forwards each ad event it receives to every registered listener in
 * list order, so event sources need to report only to this one object. onAdShown and onAdError are
 * aliases that reuse the opened and failed-to-load broadcasts.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.config.AdPresenterEntity;

import java.util.ArrayList;
import java.util.List;

// 将广告事件分发给所有监听器
public final class AdEventDispatcher implements AdEventListener {
    private static volatile AdEventDispatcher instance;

    /**
     * Listeners must not be added or removed while a dispatch is running, because the for-each
     * loops would then throw ConcurrentModificationException.
     */
    List<AdEventListener> listeners = new ArrayList<>();

    private AdEventDispatcher() {
    }

    public static AdEventDispatcher getInstance() {

        if (instance == null) {
            // Double-checked locking on AdManager.class; instance is volatile, so no thread sees a
            // partly built object.
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdEventDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onAdLoaded(AdPresenterEntity adPresenterEntity) {
        // Listeners run one after another on the caller's thread. An exception from one listener
        // stops the rest from being notified.
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdLoaded(adPresenterEntity);
        }
    }

    @Override
    public final void onAdFailedToLoad(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdFailedToLoad(adPresenterEntity);
        }
    }

    @Override
    public final void onAdOpened(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdOpened(adPresenterEntity);
        }
    }

    @Override
    public final void onAdClosed(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdClosed(adPresenterEntity);
        }
    }

    @Override
    public final void onAdClicked(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdClicked(adPresenterEntity);
        }
    }

    @Override
    public final void onAdImpression(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdImpression(adPresenterEntity);
        }
    }

    @Override
    public final void onAdRequest(AdPresenterEntity adPresenterEntity) {
        for (AdEventListener adEventListener : this.listeners) {
            adEventListener.onAdRequest(adPresenterEntity);
        }
    }

    /**
     * A shown ad is the listeners' opened ad.
     */
    public final void onAdShown(AdPresenterEntity adPresenterEntity) {
        onAdOpened(adPresenterEntity);
    }

    /**
     * A presenter whose every provider failed is the listeners' failed load.
     */
    public final void onAdError(AdPresenterEntity adPresenterEntity) {
        onAdFailedToLoad(adPresenterEntity);
    }
}
