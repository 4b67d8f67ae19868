package masterpiece.classic.book.application.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import masterpiece.classic.book.util.AppInfo;

/**
 * Runs the app's start-up steps at their moments: app create (from the Application), foreground
 * (the first screen started after none was), remote config ready and refreshed (from remote config's
 * callbacks), and the main start with the version code, once per process when the main screen
 * first starts.
 */
public final class StartupManager {
    /**
     * Created eagerly at class load, so getInstance needs no lock.
     */
    private static final StartupManager instance = new StartupManager();

    /**
     * A fixed list; every event reaches the callbacks in this order.
     */
    private final List<AppLifecycleCallback> callbacks = Arrays.asList(
            new FirstLaunchLifecycle(), new DelayedLaunchLifecycle(), new AdStartupInitializer());
    private Application application;
    private boolean mainStarted;

    public static StartupManager getInstance() {
        return instance;
    }

    public void onAppCreate(Application application) {
        this.application = application;
        // Reset here, so onMainStart runs its callbacks once after each onAppCreate.
        mainStarted = false;
        // Counts started screens only; the foreground tracker is driven by FirstLaunchLifecycle's
        // ActivityLifecycleDispatcher.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int startedActivities;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the step from 0 to 1 counts as coming to the foreground.
                // Later starts only raise the count.
                if (startedActivities++ == 0) {
                    for (AppLifecycleCallback callback : callbacks) {
                        callback.onAppForeground(application);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Lowered on every stop, so after the last screen stops, the next start fires the
                // foreground event again.
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The callbacks get onAppCreate after the start counter is registered.
        for (AppLifecycleCallback callback : callbacks) {
            callback.onAppCreate(application);
        }
    }

    public void onRemoteConfigReady() {
        for (AppLifecycleCallback callback : callbacks) {
            callback.onRemoteConfigReady(application);
        }
    }

    public void onRemoteConfigRefreshed() {
        for (AppLifecycleCallback callback : callbacks) {
            callback.onRemoteConfigRefreshed(application);
        }
    }

    /**
     * The main screen's onStart; the first call in a process hands the callbacks the app's version
     * code.
     */
    public void onMainStart() {
        if (!mainStarted) {
            mainStarted = true;
            for (AppLifecycleCallback callback : callbacks) {
                // The version code is read at this first call only.
                callback.onMainStart(application, AppInfo.getVersionCode());
            }
        }
    }
}
