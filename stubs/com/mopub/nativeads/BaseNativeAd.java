package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public abstract class BaseNativeAd {
    private NativeAd owner;

    protected BaseNativeAd() {
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    void setOwner(NativeAd owner) {
        this.owner = owner;
    }

    protected final void notifyAdImpressed() {
        if (owner != null) {
            owner.recordImpression(null);
        }
    }

    protected final void notifyAdClicked() {
        if (owner != null) {
            owner.recordClick(null);
        }
    }
}
