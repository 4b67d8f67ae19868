package masterpiece.classic.book.application.startup;

import android.app.Application;

/**
 * Startup steps an application object forwards to its registered lifecycle handlers.
 */
public interface AppLifecycleCallback {
    void onRemoteConfigReady(Application application);

    /**
     * versionCode is the app's version code, given when the main screen first starts.
     */
    void onMainStart(Application application, int versionCode);

    void onRemoteConfigRefreshed(Application application);

    void onAppCreate(Application application);

    void onAppForeground(Application application);
}
