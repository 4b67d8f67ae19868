package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvelix.common.ad.facebook.FacebookAdProviderFactory;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adstandin.StandInAdActivity;

/**
 * Each vendor's native or banner placement and interstitial placement, from AdManager through the
 * factory and provider to the presenter callback and onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVendorFlowTest {

    static String config(String nbProviders, String interstitialProviders) {
        return "{\"ads_Config\": {},"
                + " \"ads_VendorInitData\": {\"Admob\": {\"appId\": \"app-1\", \"adVolume\": 0.5}, \"Mopub\": {\"adUnitId\": \"mopub-init\"}},"
                + " \"ads_NB_Test\": {\"Enabled\": \"YES\", \"Flow\": " + flow(nbProviders) + ", \"Providers\": {" + nbProviders + "}},"
                + " \"ads_I_Test\": {\"Enabled\": \"YES\", \"Flow\": " + flow(interstitialProviders) + ", \"Providers\": {" + interstitialProviders + "}}}";
    }

    /** The flow lists the providers in the order given. */
    private static String flow(String providers) {
        List<String> keys = new ArrayList<>();
        for (String part : providers.split("\\{[^}]*\\}")) {
            int start = part.indexOf('"');
            if (start >= 0) {
                keys.add(part.substring(start, part.indexOf('"', start + 1) + 1));
            }
        }
        return keys.toString();
    }

    static String provider(String key, String type, String unitId) {
        return "\"" + key + "\": {\"ProviderType\": \"" + type + "\", \"AdUnitId\": \"" + unitId + "\", \"AdSize\": \"320,50\"}";
    }

    /** Loads NB_Test into a container on the screen; returns the container. */
    static FrameLayout showNativeBanner(Activity activity, List<String> events) {
        NativeBannerAdPresenter presenter = AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test");
        assertNotNull(presenter);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        presenter.mPresenterCallback = new EmptyNativeAdPresenterListener() {
            @Override
            public void onAdLoaded(String adType) {
                events.add("loaded " + adType);
                assertTrue(presenter.showAd(activity, container).enabled);
            }

            @Override
            public void onAdError() {
                events.add("error");
            }

            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }
        };
        presenter.loadAd(activity);
        AdTestEnv.idle();
        return container;
    }

    static String text(FrameLayout container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /** Preloads I_Test, shows it when loaded and closes the full-screen ad. */
    static void showAndCloseInterstitial(Activity activity) {
        assertTrue(AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));
        assertFalse(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));
        AdTestEnv.idle();
        assertTrue(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));

        assertTrue(AdManager.getInstance().showInterstitialAd(activity, "I_Test"));
        assertFalse(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));
        InterstitialAdController controller = InterstitialAdController.getInstance(activity);
        assertEquals(1, controller.showingPresenters.size());

        Intent shown = shadowOf(AdTestEnv.app()).getNextStartedActivity();
        assertEquals(StandInAdActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(StandInAdActivity.class, shown).setup().pause().stop().destroy();
        // Closing destroys the shown presenter.
        assertEquals(0, controller.showingPresenters.size());
    }

    @Test
    public void admobNativeAndInterstitial() throws Exception {
        AdTestEnv.start(config(provider("a", "Admob-Native", "admob-native-1"),
                provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("[loaded Native, shown]", events.toString());
        assertEquals("Ad", text(container, AdResources.ViewIds.tv_display_name));
        assertEquals("admob-native-1", text(container, AdResources.ViewIds.tv_promotion_text));
        showAndCloseInterstitial(activity);
    }

    @Test
    public void facebookBannerAndInterstitial() throws Exception {
        AdTestEnv.start(config(provider("f", "Facebook-Banner", "fb-banner-1"),
                provider("f", "Facebook-Interstitial", "fb-interstitial-1")), new FacebookAdProviderFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("[loaded Banner, shown]", events.toString());
        TextView placeholder = (TextView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad\nfb-banner-1", placeholder.getText().toString());
        placeholder.performClick();
        assertEquals("[loaded Banner, shown, clicked]", events.toString());
        showAndCloseInterstitial(activity);
    }

    @Test
    public void mopubNativeAndInterstitial() throws Exception {
        AdTestEnv.start(config(provider("m", "Mopub-Native", "mopub-native-1"),
                provider("m", "Mopub-Interstitial", "mopub-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("[loaded Native, shown]", events.toString());
        assertEquals("Ad", text(container, AdResources.ViewIds.tv_display_name));
        assertEquals("mopub-native-1", text(container, AdResources.ViewIds.tv_promotion_text));
        showAndCloseInterstitial(activity);
    }

    @Test
    public void firstProviderFailingFallsThroughToTheNext() throws Exception {
        AdTestEnv.start(config(provider("a", "Admob-Banner", " ") + ", " + provider("m", "Mopub-Banner", "mopub-banner-1"),
                provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("[loaded Banner, shown]", events.toString());
        TextView placeholder = (TextView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad\nmopub-banner-1", placeholder.getText().toString());
    }
}
