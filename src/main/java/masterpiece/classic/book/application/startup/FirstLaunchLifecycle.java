/*
 * Handles app creation and foregrounding, and leaves both remote-config steps empty. On create it
 * stores a per-user random number and registers an activity lifecycle dispatcher. On foreground it
 * writes the current time as the install time.
 */
package masterpiece.classic.book.application.startup;

import android.app.Activity;
import android.app.Application;

import com.welvelix.common.ActivityLifecycleDispatcher;
import masterpiece.classic.book.util.MainPrefs;

import java.util.Random;

public final class FirstLaunchLifecycle extends AppLifecycleAdapter {

    @Override
    public final void onRemoteConfigReady(Application application) {

    }

    @Override
    public final void onAppCreate(Application application) {
        // A negative stored value means no number yet; it is then set once to a value from 0 to 99
        // and kept on later launches.
        if (MainPrefs.getUserRandomNumber(application) < 0) {
            MainPrefs.setUserRandomNumber(application, new Random().nextInt(100));
        }

        // The listener's resume and pause hooks are empty, so registering it adds no behaviour
        // yet.
        ActivityLifecycleDispatcher lifecycleDispatcher = new ActivityLifecycleDispatcher();
        lifecycleDispatcher.listener = new ActivityLifecycleDispatcher.NoOpActivityLifecycleListener() {
            @Override
            public void onResumed(Activity activity) {
            }

            @Override
            public void onPaused(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleDispatcher);
    }

    @Override
    public final void onRemoteConfigRefreshed(Application application) {

    }

    @Override
    public final void onAppForeground(Application application) {
        MainPrefs.setInstallTime(application, System.currentTimeMillis());
    }
}
