/*
 * A MoPub native ad that does no view work of its own; its owning custom event forwards
 * impressions and clicks to MoPub through recordImpression and recordClick.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.view.View;

import com.mopub.nativeads.BaseNativeAd;

public final class MixNativeAd extends BaseNativeAd {

    public MixNativeCustomEvent customEvent;

    public MixNativeAd(MixNativeCustomEvent customEvent) {
        this.customEvent = customEvent;
    }

    public void recordImpression() {
        notifyAdImpressed();
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {

    }

    @Override
    public void destroy() {
    }

    public void recordClick() {
        notifyAdClicked();
    }
}
