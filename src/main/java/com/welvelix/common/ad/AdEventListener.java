/*
 * Callback contract for ad lifecycle events, each receiving the presenter entity. Implementors
 * must handle the six abstract events, while onAdRequest is optional with an empty default.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.config.AdPresenterEntity;

/* 广告事件监听接口
 *
 * */
public interface AdEventListener {
    void onAdLoaded(AdPresenterEntity adPresenterEntity);

    void onAdFailedToLoad(AdPresenterEntity adPresenterEntity);

    void onAdOpened(AdPresenterEntity adPresenterEntity);

    void onAdClosed(AdPresenterEntity adPresenterEntity);

    void onAdClicked(AdPresenterEntity adPresenterEntity);

    void onAdImpression(AdPresenterEntity adPresenterEntity);

    /**
     * A presenter starts its waterfall.
     */
    default void onAdRequest(AdPresenterEntity adPresenterEntity) {
    }
}
