/*
 * One constant per kind of ad presenter, each carrying a short string label in its public name
 * field.
 */
package com.welvelix.common.ad.presenter;

public enum AdPresenterType {
    NativeAndBanner("NativeBanner"),
    Interstitial("Interstitial"),
    RewardedVideo("RewardedVideo"),
    Splash("Splash"),
    AppWall("AppWall");

    public String name;

    AdPresenterType(String name) {
        this.name = name;
    }
}
