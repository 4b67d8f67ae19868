package com.mopub.nativeads;

import com.facebook.ads.NativeAdBase;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public class FacebookNative {
    static class FacebookNativeAd extends BaseNativeAd {
        final NativeAdBase mNativeAd;

        FacebookNativeAd(NativeAdBase nativeAd) {
            mNativeAd = nativeAd;
        }

        @Override
        public void prepare(android.view.View view) {
        }

        @Override
        public void clear(android.view.View view) {
        }

        /**
         * Does nothing, unlike MoPub, whose destroy() also destroys mNativeAd.
         */
        @Override
        public void destroy() {
        }
    }
}
