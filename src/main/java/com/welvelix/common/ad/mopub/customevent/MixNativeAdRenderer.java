/*
 * Meets MoPub's renderer contract for MixNativeAd by handing back a blank View and drawing
 * nothing, and it claims only ads of that type.
 */
package com.welvelix.common.ad.mopub.customevent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;

public final class MixNativeAdRenderer implements MoPubAdRenderer {

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd nativeAd) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return nativeAd instanceof MixNativeAd;
    }
}
