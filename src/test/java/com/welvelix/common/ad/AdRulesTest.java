/*
 * Each test builds the ad framework from a JSON remote config through AdTestEnv.start and then
 * steers it through the DataProvider's flags and update time and through AdPreferences. Show-time
 * rules are checked by setting last-show timestamps relative to the current time and calling
 * AdShowChecker.canShowAd, each rule in turn while the earlier ones are already satisfied. The
 * vendor cap and presenter tests go through AdManager and InterstitialAdController on a
 * Robolectric activity, idling the main looper so that loads can finish. Helpers from
 * AdVendorFlowTest supply the two-placement configs and the native-banner show path.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateUtils;

import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.AdPresenterEntity;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the ad jobs rest on: when a placement may show, the per-vendor daily cap and disabled
 * vendors, and which preloaded interstitials are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void showCheckerRules() throws Exception {
        // I_A is an interstitial with a 30 s interval of its own, a 1 h delay after install and a
        // 20 s gap after NB_B, under a 60 s global interstitial interval; NB_Off is disabled.
        AdTestEnv.DataProvider data = AdTestEnv.start("{\"ads_Config\": {\"GlobalInterstitialInterval\": \"60s\"},"
                + " \"ads_I_A\": {\"Enabled\": \"YES\", \"Interval\": \"30s\", \"DelaySinceFreshInstall\": \"1h\","
                + " \"IntervalBetweenOtherAds\": {\"NB_B\": \"20s\"}},"
                + " \"ads_NB_Off\": {\"Enabled\": \"NO\"}}");
        Application app = AdTestEnv.app();
        AdPresenterEntity interstitial = new AdPresenterEntity("I_A", AdPresenterType.Interstitial);
        AdPresenterEntity disabled = new AdPresenterEntity("NB_Off", AdPresenterType.NativeAndBanner);
        long now = System.currentTimeMillis();

        // The update time is what the install delay is measured from: 10 s ago is within the 1 h
        // delay, so the ad is blocked, while 2 h ago lets it through.
        data.updateTime = now - 10 * 1000;
        assertFalse("within the delay since a fresh install", AdShowChecker.canShowAd(interstitial));
        data.updateTime = now - 2 * DateUtils.HOUR_IN_MILLIS;
        assertTrue(AdShowChecker.canShowAd(interstitial));
        assertFalse("not enabled", AdShowChecker.canShowAd(disabled));

        // With both flags set, always-show wins, even for a disabled placement.
        data.alwaysShow = true;
        data.neverShow = true;
        assertTrue("always show wins", AdShowChecker.canShowAd(disabled));
        data.alwaysShow = false;
        // Never-show alone blocks a placement that would otherwise pass.
        assertFalse("never show", AdShowChecker.canShowAd(interstitial));
        data.neverShow = false;

        // Any interstitial shown 10 s ago is within the 60 s global interval, so I_A is blocked;
        // at 61 s ago it passes.
        AdPreferences.setInterstitialLastShowTime(app, now - 10 * 1000);
        assertFalse("within the global interstitial interval", AdShowChecker.canShowAd(interstitial));
        AdPreferences.setInterstitialLastShowTime(app, now - 61 * 1000);
        assertTrue(AdShowChecker.canShowAd(interstitial));

        // The placement's own 30 s interval: 10 s ago blocks and 31 s ago passes.
        AdPreferences.setLastShowTime(app, "I_A", now - 10 * 1000);
        assertFalse("within the placement's interval", AdShowChecker.canShowAd(interstitial));
        AdPreferences.setLastShowTime(app, "I_A", now - 31 * 1000);
        assertTrue(AdShowChecker.canShowAd(interstitial));

        // NB_B showed 5 s ago, inside the 20 s gap I_A keeps after it; at 21 s ago the gap has
        // passed.
        AdPreferences.setLastShowTime(app, "NB_B", now - 5 * 1000);
        assertFalse("too soon after the other ad", AdShowChecker.canShowAd(interstitial));
        AdPreferences.setLastShowTime(app, "NB_B", now - 21 * 1000);
        assertTrue(AdShowChecker.canShowAd(interstitial));
    }

    @Test
    public void dailyCapAndDisabledVendors() throws Exception {
        // Admob may show once per day, and NB_Test's only provider is an Admob native unit, so the
        // cap alone decides whether a presenter is returned.
        String config = "{\"ads_Config\": {\"AdVendorMaxShowTimesPerDay\": {\"Admob\": 1}},"
                + " \"ads_VendorInitData\": {\"Admob\": {\"appId\": \"app-1\"}},"
                + " \"ads_NB_Test\": {\"Enabled\": \"YES\", \"Flow\": [\"a\"],"
                + " \"Providers\": {\"a\": {\"ProviderType\": \"Admob-Native\", \"AdUnitId\": \"admob-native-1\"}}}}";
        AdTestEnv.DataProvider data = AdTestEnv.start(config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        data.neverShow = true;
        // Never-show makes AdManager return no presenter at all, rather than one that fails later.
        assertNull("never show", AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test"));
        data.neverShow = false;

        // One full load and show uses up Admob's single show for today.
        AdVendorFlowTest.showNativeBanner(activity, new ArrayList<>());
        assertNull("Admob has had its one show today", AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test"));
        // Moving the recorded show date back to an earlier day resets the count, so a presenter is
        // returned again.
        AdPreferences.setLastShowDate(activity, "Admob", "20000101");
        assertNotNull("a new day starts a new count", AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test"));

        // Once Admob is on the disabled list, the flow has no usable provider left, so no
        // presenter is returned.
        AdPreferences.setDisabledVendors(AdTestEnv.app(), new String[]{"Facebook", "Admob"});
        assertNull(AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test"));
    }

    @Test
    public void loadedInterstitialIsKeptAndFailedOneDropped() throws Exception {
        AdTestEnv.start(AdVendorFlowTest.config(AdVendorFlowTest.provider("a", "Admob-Native", "admob-native-1"),
                AdVendorFlowTest.provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdController controller = InterstitialAdController.getInstance(activity);

        // True means a load was started; the presenter waits in loadingPresenters under its
        // placement key until the main looper is idled.
        assertTrue(AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));
        AdTestEnv.idle();
        InterstitialAdPresenter loaded = controller.loadingPresenters.get("I_Test");
        assertTrue(loaded.isLoaded());
        // A placement whose ad is already loaded is not loaded a second time, so the call returns
        // false.
        assertFalse("a loaded ad is not loaded again", AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));

        // A restart with a blank interstitial unit id makes the next load fail.
        AdTestEnv.start(AdVendorFlowTest.config(AdVendorFlowTest.provider("a", "Admob-Native", "admob-native-1"),
                AdVendorFlowTest.provider("a", "Admob-Interstitial", " ")));
        assertTrue(AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));
        // Fetched before idling, because the failure removes the presenter from the map.
        InterstitialAdPresenter failing = InterstitialAdController.getInstance(activity).loadingPresenters.get("I_Test");
        AdTestEnv.idle();
        // A failed load destroys its presenter and leaves nothing loading and nothing loaded for
        // the placement.
        assertTrue(failing.mDestroyed);
        assertEquals(0, InterstitialAdController.getInstance(activity).loadingPresenters.size());
        assertFalse(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));
    }

    @Test
    public void flowWithoutProvidersCreatesNoPresenter() throws Exception {
        // The flow names provider "a", but no Providers block defines it, so no presenter can be
        // built.
        AdTestEnv.start("{\"ads_VendorInitData\": {\"Admob\": {\"appId\": \"app-1\"}},"
                + " \"ads_NB_Test\": {\"Enabled\": \"YES\", \"Flow\": [\"a\"]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test"));
    }

    @Test
    public void mixInterstitialWithNoAdViewIsNotShown() throws Exception {
        // Mix interstitials built on a banner or a native unit must both refuse to show once their
        // ad view is gone.
        for (String type : new String[]{"Admob-Banner", "Admob-Native"}) {
            AdTestEnv.start(AdVendorFlowTest.config(AdVendorFlowTest.provider("a", "Admob-Native", "admob-native-1"),
                    AdVendorFlowTest.provider("a", type, "admob-1")));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));
            AdTestEnv.idle();
            InterstitialAdPresenter presenter = InterstitialAdController.getInstance(activity).loadingPresenters.get("I_Test");
            // A destroyed provider has no ad view left to show.
            presenter.getCurrentProvider().destroy(activity);
            // Showing fails, no screen is started and the last show time stays at 0, so a failed
            // show does not count as a shown ad.
            assertFalse(type, presenter.showAd(activity).enabled);
            assertNull(type, shadowOf(AdTestEnv.app()).getNextStartedActivity());
            assertEquals(type, 0, AdPreferences.getLastShowTime(activity, "I_Test"));
        }
    }
}
