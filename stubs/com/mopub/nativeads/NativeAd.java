package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class NativeAd {
    private final Context context;
    private final BaseNativeAd baseNativeAd;
    private MoPubAdRenderer renderer;
    private MoPubNativeEventListener eventListener;
    private boolean impressionRecorded;

    NativeAd(Context context, BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        this.context = context;
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
        baseNativeAd.setOwner(this);
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    /** Not in the public SDK (the renderer is final there); this project sets it. */
    public void setMoPubAdRenderer(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    View createAdView(ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    void prepare(View view) {
        baseNativeAd.prepare(view);
    }

    /**
     * Hits no trackers, unlike MoPub; with no listener set, the impression stays unrecorded.
     */
    void recordImpression(View view) {
        if (!impressionRecorded && eventListener != null) {
            impressionRecorded = true;
            eventListener.onImpression(view);
        }
    }

    void recordClick(View view) {
        if (eventListener != null) {
            eventListener.onClick(view);
        }
    }

    public void destroy() {
        baseNativeAd.destroy();
        eventListener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
