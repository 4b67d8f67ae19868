package com.mopub.nativeads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class MoPubNative {
    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    /** Not in the public SDK; this project calls it before registering renderers again. */
    public void resetAdRenders() {
        renderers.clear();
    }

    /** Not in the public SDK: the first registered renderer that supports the ad. */
    public MoPubAdRenderer chooseAdRenderer(BaseNativeAd nativeAd) {
        for (MoPubAdRenderer renderer : renderers) {
            if (renderer.supports(nativeAd)) {
                return renderer;
            }
        }
        return null;
    }

    /**
     * requestParameters is ignored and no network request is made, unlike MoPub; StandInAds
     * supplies the ad.
     */
    public void makeRequest(RequestParameters requestParameters) {
        StandInAds.load(adUnitId, () -> {
            BaseNativeAd baseNativeAd = new StaticNativeAd(adUnitId);
            MoPubAdRenderer renderer = chooseAdRenderer(baseNativeAd);
            if (listener == null) {
                return;
            }
            if (renderer == null) {
                listener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            } else {
                listener.onNativeLoad(new NativeAd(context, baseNativeAd, renderer));
            }
        }, message -> {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
