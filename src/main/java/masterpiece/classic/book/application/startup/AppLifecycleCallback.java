package masterpiece.classic.book.application.startup;

import android.app.Application;

/**
 * Startup steps an application object forwards to its registered lifecycle handlers.
 */
public interface AppLifecycleCallback {
    void onRemoteConfigReady(Application application);

    /**
     * level is an integer the caller supplies with the start event.
     */
    void onStartWithLevel(Application application, int level);

    void onRemoteConfigRefreshed(Application application);

    void onAppCreate(Application application);

    void onAppForeground(Application application);
}
