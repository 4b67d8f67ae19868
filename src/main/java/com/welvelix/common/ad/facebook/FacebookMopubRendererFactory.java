/*
 * Lets the MoPub renderer registry create Facebook native ad renderers: each call returns a new
 * ThFacebookMopubAdRendor built from the given layout id and renderer config.
 */
package com.welvelix.common.ad.facebook;

import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.ThFacebookMopubAdRendor;
import com.welvelix.common.ad.config.AdRendererConfig;
import com.welvelix.common.ad.mopub.MoPubAdRendererFactory;

public final class FacebookMopubRendererFactory extends MoPubAdRendererFactory {
    @Override
    public final MoPubAdRenderer createRenderer(int layoutId, final AdRendererConfig adRendererConfig) {
        return new ThFacebookMopubAdRendor(layoutId, adRendererConfig);
    }
}
