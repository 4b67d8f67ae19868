/*
 * Checks that the splash screen waits out its ad time and then opens the activity named in its
 * start intent. The test installs a config in which the S_Splash presenter is enabled with one
 * Admob native provider, starts the splash with that presenter, and advances the main looper in
 * two steps. Nothing has started after the first two seconds, and after one more second the target
 * has started and the splash is finishing.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void runsItsPresenterThenOpensTheTarget() throws Exception {
        // The JSON holds vendor start-up data and the S_Splash presenter, enabled, with a flow of
        // one provider named a whose type and ad unit are given.
        AdTestEnv.start("{\"ads_VendorInitData\": {\"Admob\": {\"appId\": \"app-1\"}},"
                + " \"ads_S_Splash\": {\"Enabled\": \"YES\", \"Flow\": [\"a\"],"
                + " \"Providers\": {\"a\": {\"ProviderType\": \"Admob-Native\", \"AdUnitId\": \"admob-native-1\"}}}}");
        // The target class goes in by name and the presenter by its key, so the splash knows which
        // ad config to read and where to go afterwards.
        Intent start = new Intent(AdTestEnv.app(), SplashActivity.class)
                .putExtra(SplashActivity.KEY_TARGET_CLASS_NAME, Activity.class.getName())
                .putExtra("ad_presenter_str", "S_Splash");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // Two seconds of main-looper time is not yet enough for the splash to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the splash waits out its ad time", shadowOf(splash).getNextStartedActivity());

        // One more second, three in all, passes the point where the splash starts the target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
