package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class AdapterHelper {
    public AdapterHelper(Context context, int start, int interval) {
    }

    /** The view of the ad's own renderer; the binder argument is not used. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        View view = convertView != null ? convertView : nativeAd.createAdView(parent);
        nativeAd.renderAdView(view);
        nativeAd.prepare(view);
        return view;
    }
}
