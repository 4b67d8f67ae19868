package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public enum MoPubErrorCode {
    UNSPECIFIED, CANCELLED
}
