/*
 * End-to-end vendor tests built on AdTestEnv: config() makes a two-placement JSON (NB_Test native
 * or banner, I_Test interstitial) from provider() snippets, and showNativeBanner and
 * showAndCloseInterstitial drive each placement from AdManager to the screen. Presenter and
 * provider callbacks are recorded into event lists whose order the assertions fix. Full-screen ads
 * start StandInAdActivity, which the tests run through its lifecycle to close them. Rewarded,
 * image-preload and MoPub custom-event tests create providers or custom events directly and play
 * their SDK callbacks by hand.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.welvelix.common.ad.admob.AdmobAdProviderFactory;
import com.welvelix.common.ad.config.AdImageType;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.ad.config.NativeAdViews;
import com.welvelix.common.ad.config.ProviderEntity;
import com.welvelix.common.ad.controller.RewardedEventReporter;
import com.welvelix.common.ad.facebook.FacebookAdProviderFactory;
import com.welvelix.common.ad.facebook.provider.FacebookNativeAdProvider;
import com.welvelix.common.ad.listener.NativeAdProviderListener;
import com.welvelix.common.ad.mopub.MoPubAdVendor;
import com.welvelix.common.ad.mopub.customevent.MixInterstitialCustomEvent;
import com.welvelix.common.ad.mopub.customevent.MixNativeCustomEvent;
import com.welvelix.common.ad.mopub.provider.MopubNativeProvider;
import com.welvelix.common.ad.preload.AdResourcePreloader;
import com.welvelix.common.ad.preload.PreloadDelegate;
import com.welvelix.common.ad.presenter.NativeBannerAdPresenter;
import com.welvelix.common.ad.presenter.callback.EmptyNativeAdPresenterListener;
import com.welvelix.common.ad.provider.NativeAdProvider;
import com.welvelix.common.ad.provider.RewardedAdProvider;
import com.welvelix.common.ad.provider.data.NativeAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adstandin.StandInAdActivity;

/**
 * Each vendor's native or banner placement and interstitial placement, from AdManager through the
 * factory and provider to the presenter callback and onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVendorFlowTest {

    /**
     * Both placements are enabled, and the vendor init data is the same for every call; only the
     * provider entries differ.
     */
    static String config(String nbProviders, String interstitialProviders) {
        return "{\"ads_Config\": {},"
                + " \"ads_VendorInitData\": {\"Admob\": {\"appId\": \"app-1\", \"adVolume\": 0.5}, \"Mopub\": {\"adUnitId\": \"mopub-init\"}},"
                + " \"ads_NB_Test\": {\"Enabled\": \"YES\", \"Flow\": " + flow(nbProviders) + ", \"Providers\": {" + nbProviders + "}},"
                + " \"ads_I_Test\": {\"Enabled\": \"YES\", \"Flow\": " + flow(interstitialProviders) + ", \"Providers\": {" + interstitialProviders + "}}}";
    }

    /** The flow lists the providers in the order given. */
    private static String flow(String providers) {
        // Splitting on each "{...}" block leaves the text between blocks, each part holding one
        // "key": prefix; the first quoted token is the key. For "a" then "m" the parts are "a":
        // and , "m":  giving ["a", "m"], which List.toString prints as a JSON array.
        List<String> keys = new ArrayList<>();
        // Works only because a provider block holds no nested braces; a trailing empty part after
        // the last block is dropped by split.
        for (String part : providers.split("\\{[^}]*\\}")) {
            int start = part.indexOf('"');
            if (start >= 0) {
                keys.add(part.substring(start, part.indexOf('"', start + 1) + 1));
            }
        }
        return keys.toString();
    }

    static String provider(String key, String type, String unitId) {
        // Every provider uses the same 320x50 ad size.
        return "\"" + key + "\": {\"ProviderType\": \"" + type + "\", \"AdUnitId\": \"" + unitId + "\", \"AdSize\": \"320,50\"}";
    }

    /** Loads NB_Test into a container on the screen; returns the container. */
    static FrameLayout showNativeBanner(Activity activity, List<String> events) {
        // Fails at once if the rules return no presenter for NB_Test.
        NativeBannerAdPresenter presenter = AdManager.getInstance().getNativeAndBannerPresenter(activity, "NB_Test");
        assertNotNull(presenter);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The callback shows the ad in the container as soon as it loads, so a single idle both
        // loads and shows it.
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
        // Loading only queues work; nothing reaches the callback until the looper is idled.
        presenter.loadAd(activity);
        AdTestEnv.idle();
        return container;
    }

    /**
     * Assumes the view with that id exists and is a TextView; a missing id throws
     * NullPointerException.
     */
    static String text(FrameLayout container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }

    /** Preloads I_Test, shows it when loaded and closes the full-screen ad. */
    static void showAndCloseInterstitial(Activity activity) {
        // The load is only queued, so the ad is not loaded until the main looper is idled.
        assertTrue(AdManager.getInstance().loadInterstitialAd(activity, "I_Test"));
        assertFalse(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));
        AdTestEnv.idle();
        assertTrue(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));

        // Showing takes the ad out of the loaded set and moves its presenter to showingPresenters.
        assertTrue(AdManager.getInstance().showInterstitialAd(activity, "I_Test"));
        assertFalse(AdManager.getInstance().isInterstitialAdLoaded(activity, "I_Test"));
        InterstitialAdController controller = InterstitialAdController.getInstance(activity);
        assertEquals(1, controller.showingPresenters.size());

        Intent shown = shadowOf(AdTestEnv.app()).getNextStartedActivity();
        assertEquals(StandInAdActivity.class.getName(), shown.getComponent().getClassName());
        // Running the full-screen activity from start to destroy is what closes the ad.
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

        // Loaded comes before shown, because the show happens inside onAdLoaded.
        assertEquals("[loaded Native, shown]", events.toString());
        assertEquals("Ad", text(container, AdResources.ViewIds.tv_display_name));
        // The expected promotion text is the configured unit id, so each vendor test checks that
        // its own unit was used.
        assertEquals("admob-native-1", text(container, AdResources.ViewIds.tv_promotion_text));
        showAndCloseInterstitial(activity);
    }

    @Test
    public void facebookNativeAndInterstitial() throws Exception {
        AdTestEnv.start(config(provider("f", "Facebook-Native", "fb-native-1"),
                provider("f", "Facebook-Interstitial", "fb-interstitial-1")), new FacebookAdProviderFactory());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("Ad", text(container, AdResources.ViewIds.tv_display_name));
        assertEquals("fb-native-1", text(container, AdResources.ViewIds.tv_promotion_text));
        // Clicking the primary button must reach the presenter callback as "clicked".
        container.findViewById(AdResources.ViewIds.btn_primary).performClick();
        assertEquals("[loaded Native, shown, clicked]", events.toString());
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
        // The Admob banner has a blank unit id, so its load fails and the flow goes on to the
        // MoPub banner.
        AdTestEnv.start(config(provider("a", "Admob-Banner", " ") + ", " + provider("m", "Mopub-Banner", "mopub-banner-1"),
                provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();

        FrameLayout container = showNativeBanner(activity, events);

        assertEquals("[loaded Banner, shown]", events.toString());
        // The banner is nested one FrameLayout down inside the container; its TextView shows "Ad",
        // a line break and the unit id.
        TextView placeholder = (TextView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad\nmopub-banner-1", placeholder.getText().toString());
    }

    @Test
    public void testAdSwitchGivesTheVendorsTestUnitIds() throws Exception {
        AdTestEnv.start(config(provider("a", "Admob-Banner", "admob-banner-1"),
                provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With test ads turned on, each vendor uses its fixed test unit id in place of the
        // configured one, as the expected ids below show.
        AdPreferences.setTestAdEnabled(activity, true);

        FrameLayout container = showNativeBanner(activity, new ArrayList<>());

        TextView placeholder = (TextView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad\nca-app-pub-3940256099942544/6300978111", placeholder.getText().toString());
        MopubNativeProvider mopub = (MopubNativeProvider) new MoPubAdVendor().createProvider(activity,
                new ProviderEntity("Mopub-Native", "m", null), "mopub-native-1", null);
        assertEquals("11a17b188668469fb0412708c3d16813", mopub.getAdUnitId());
        FacebookNativeAdProvider facebook = (FacebookNativeAdProvider) new FacebookAdProviderFactory().createProvider(activity,
                new ProviderEntity("Facebook-Native", "f", null), "fb-native-1", null);
        // The Facebook id is expected as upper-case letters, digits or underscores, then '#', then
        // the configured unit id.
        assertTrue(facebook.getAdUnitId().matches("[A-Z0-9_]+#fb-native-1"));
    }

    /** Loads the vendor's rewarded video, shows it and closes it; returns the events it reported. */
    static List<String> watchRewardedVideo(Activity activity, BaseAdProviderFactory factory, String type) {
        // The provider is created straight from the factory, skipping AdManager and the show
        // rules.
        RewardedAdProvider provider = (RewardedAdProvider) factory.createProvider(activity,
                new ProviderEntity(type, "r", null), "rewarded-1", null);
        List<String> events = new ArrayList<>();
        // Every reporter callback appends its name, so the returned list keeps the exact order of
        // events.
        provider.eventReporter = new RewardedEventReporter() {
            public void onRequested() {
                events.add("requested");
            }

            public void onError(String errorInfo) {
                events.add("error");
            }

            public void onLoaded() {
                events.add("loaded");
            }

            public void onImpression() {
                events.add("impression");
            }

            public void onClicked() {
                events.add("clicked");
            }

            public void onShown() {
                events.add("shown");
            }

            public void onClosed() {
                events.add("closed");
            }

            public void onRewarded() {
                events.add("rewarded");
            }
        };

        provider.load(activity);
        AdTestEnv.idle();
        assertTrue(provider.isLoaded());
        provider.showAd();
        Intent shown = shadowOf(AdTestEnv.app()).getNextStartedActivity();
        // Closing the full-screen activity is what reports "closed".
        Robolectric.buildActivity(StandInAdActivity.class, shown).setup().pause().stop().destroy();
        return events;
    }

    @Test
    public void rewardedVideoReportsItsReward() throws Exception {
        AdTestEnv.start("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Only the Facebook provider is expected to report an impression; the MoPub and Admob
        // sequences have none.
        assertEquals("[requested, loaded, shown, impression, rewarded, closed]",
                watchRewardedVideo(activity, new FacebookAdProviderFactory(), "Facebook-RewardedVideo").toString());
        assertEquals("[requested, loaded, shown, rewarded, closed]",
                watchRewardedVideo(activity, new MoPubAdVendor(), "Mopub-RewardedVideo").toString());
        assertEquals("[requested, loaded, shown, rewarded, closed]",
                watchRewardedVideo(activity, new AdmobAdProviderFactory(), "Admob-RewardedVideo").toString());
    }

    /** A native provider whose ad has an icon and a cover image; the test plays its SDK's events. */
    static final class ImageNativeProvider extends NativeAdProvider {
        /**
         * requestAd only reports the request; the test itself plays the SDK's load result through
         * eventReporter.
         */
        ImageNativeProvider(Context context) {
            super(context, new ProviderEntity("Test-Native", "t", null));
        }

        protected String getAdUnitId() {
            return "native-1";
        }

        protected String getCoverImageUrl() {
            return "cover";
        }

        protected boolean hasCoverImage() {
            return true;
        }

        protected void requestAd() {
            eventReporter.onRequested();
        }

        protected NativeAdData getNativeAdData() {
            NativeAdData data = new NativeAdData();
            data.iconUrl = "icon";
            return data;
        }

        public View createAdView(Context context, NativeAdViews views) {
            return null;
        }
    }

    @Test
    public void nativeImagePreloadsReportEachLoadOnce() throws Exception {
        AdTestEnv.start("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<AdImageType, PreloadDelegate.PreloadCallback> preloads = new HashMap<>();
        // Keeps the latest callback for each image type, so each round below answers the preloads
        // of the ad just loaded.
        AdResourcePreloader.getInstance().delegate = new PreloadDelegate() {
            public boolean preloadAd(String url, AdImageType type, PreloadCallback callback) {
                preloads.put(type, callback);
                return true;
            }

            public void preloadImage(ImageView imageView, String url) {
            }
        };
        ImageNativeProvider provider = new ImageNativeProvider(activity);
        // Forces image preloading on, so a load is reported only after its images have preloaded.
        provider.preloadChecker = () -> true;
        List<String> events = new ArrayList<>();
        provider.setCallback(new NativeAdProviderListener() {
            public void onAdLoaded() {
                events.add("loaded");
            }

            public void onAdClicked() {
                events.add("clicked");
            }

            public void onAdFailedToLoad() {
                events.add("failed");
            }

            public void onAdImpression() {
                events.add("impression");
            }
        });
        try {
            // First round: the load succeeds and both images preload, giving one "loaded".
            provider.load(activity);
            provider.eventReporter.onLoaded();
            preloads.get(AdImageType.AdIcon).onPreloadSuccess(AdImageType.AdIcon);
            preloads.get(AdImageType.AdCoverImage).onPreloadSuccess(AdImageType.AdCoverImage);
            assertEquals("[loaded]", events.toString());

            // Second round: the cover finishes first, but the new ad's icon is still pending, so
            // nothing is reported until the icon succeeds on the next line.
            provider.load(activity);
            provider.eventReporter.onLoaded();
            preloads.get(AdImageType.AdCoverImage).onPreloadSuccess(AdImageType.AdCoverImage);
            assertEquals("the icon of the new ad is still loading", "[loaded]", events.toString());
            preloads.get(AdImageType.AdIcon).onPreloadSuccess(AdImageType.AdIcon);

            provider.load(activity);
            provider.eventReporter.onLoaded();
            // Third round: the failed icon preload reports "failed", and the cover success that
            // follows adds nothing more.
            preloads.get(AdImageType.AdIcon).onPreloadFailed();
            preloads.get(AdImageType.AdCoverImage).onPreloadSuccess(AdImageType.AdCoverImage);
            assertEquals("[loaded, loaded, failed]", events.toString());

            provider.load(activity);
            provider.eventReporter.onError("no fill");
            // An SDK error after a reload leaves the provider without a valid ad, which isTimeout
            // reports.
            assertTrue("a failed reload is no valid ad", provider.isTimeout());
        } finally {
            // The preloader is a singleton, so its delegate is cleared even when an assertion
            // fails.
            AdResourcePreloader.getInstance().delegate = null;
        }
    }

    /** MoPub loads its custom events by class name from its server's settings; this does its part. */
    @Test
    public void mopubCustomEventsHearTheirPresentersResults() throws Exception {
        AdTestEnv.start(config(provider("a", "Admob-Native", "admob-native-1"),
                provider("a", "Admob-Interstitial", "admob-interstitial-1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server extras name the unit, the provider type and the placement whose presenter the
        // custom event uses.
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("adUnitId", "admob-native-2");
        serverExtras.put("providerType", "Admob-Native");
        serverExtras.put("adPresenterStr", "I_Test");
        List<String> heard = new ArrayList<>();

        MixInterstitialCustomEvent interstitial = new MixInterstitialCustomEvent();
        interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                heard.add("loaded");
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                heard.add("failed");
            }

            public void onInterstitialShown() {
                heard.add("shown");
            }

            public void onInterstitialClicked() {
                heard.add("clicked");
            }

            public void onInterstitialImpression() {
                heard.add("impression");
            }

            public void onInterstitialDismissed() {
                heard.add("dismissed");
            }
        }, new HashMap<>(), serverExtras);
        AdTestEnv.idle();
        // Showing starts MixInterstitialActivity, which the test builds from the started intent.
        interstitial.showInterstitial();
        ActivityController<MixInterstitialActivity> screen = Robolectric.buildActivity(MixInterstitialActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        AdTestEnv.idle();
        assertEquals("admob-native-2", ((TextView) screen.get().findViewById(AdResources.ViewIds.tv_promotion_text)).getText().toString());
        // The close button dismisses the screen; the listener must hear loaded, shown, impression
        // and dismissed, in that order.
        screen.get().findViewById(R.id.btn_close).performClick();
        screen.pause().stop().destroy();
        assertEquals("[loaded, shown, impression, dismissed]", heard.toString());

        // The same extras, now pointing at NB_Test, drive the native custom event.
        serverExtras.put("adPresenterStr", "NB_Test");
        MixNativeCustomEvent nativeEvent = new MixNativeCustomEvent();
        nativeEvent.loadNativeAd(activity, new CustomEventNative.CustomEventNativeListener() {
            public void onNativeAdLoaded(BaseNativeAd nativeAd) {
                heard.add("native " + nativeAd.getClass().getSimpleName());
            }

            public void onNativeAdFailed(NativeErrorCode errorCode) {
                heard.add("native failed");
            }
        }, new HashMap<>(), serverExtras);
        AdTestEnv.idle();
        // The native event hands MoPub a MixNativeAd.
        assertEquals("native MixNativeAd", heard.get(heard.size() - 1));
    }
}
