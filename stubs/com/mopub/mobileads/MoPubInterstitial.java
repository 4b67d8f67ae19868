package com.mopub.mobileads;

import android.content.Context;

import adstandin.StandInAds;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class MoPubInterstitial {
    private final Context context;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    /** The SDK takes an Activity; this project hands in any Context. */
    public MoPubInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every failure reports UNSPECIFIED; the SDK reports the cause, such as no fill.
     */
    public void load() {
        ready = false;
        StandInAds.load(adUnitId, () -> {
            ready = true;
            if (listener != null) {
                listener.onInterstitialLoaded(this);
            }
        }, message -> {
            if (listener != null) {
                listener.onInterstitialFailed(this, MoPubErrorCode.UNSPECIFIED);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad once; a shown ad is used up. */
    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        StandInAds.showFullScreen(context, adUnitId, () -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
            }
        }, () -> { }, () -> {
            if (listener != null) {
                listener.onInterstitialClicked(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
