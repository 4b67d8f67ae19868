package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;


/**
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served: only the members this
 * project calls. Ads load without network through adstandin.StandInAds.
 */
public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored here; the SDK needs a size before loading.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        BannerLoader.load(this, adUnitId, () -> adListener);
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
