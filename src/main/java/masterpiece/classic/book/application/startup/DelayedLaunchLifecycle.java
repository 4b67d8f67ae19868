package masterpiece.classic.book.application.startup;

import android.app.Application;

import masterpiece.classic.book.util.MainPrefs;

public final class DelayedLaunchLifecycle extends AppLifecycleAdapter {

    @Override
    public final void onAppForeground(Application application) {
        // Stores the fixed value 6 on every foreground event, overwriting any earlier value.
        MainPrefs.setFreshInstallVersionCode(application, 6);
    }

    @Override
    public final void onMainStart(Application application, int versionCode) {
        // The default version code is written first, then the last version code is set to the
        // given version code.
        MainPrefs.setVersionCodeDefault(application);
        MainPrefs.setLastVersionCode(application, versionCode);
    }
}
