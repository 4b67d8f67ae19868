package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network, which is not served: only the members this project calls.
 * Ads load without network through adstandin.StandInAds.
 */
public interface Ad {
}
