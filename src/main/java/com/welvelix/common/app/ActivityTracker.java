/*
 * Holds app-wide foreground state in a lazily created singleton whose public flags callers update,
 * along with a main-thread Handler on which a delayed background check can be posted.
 * BackgroundCheckRunnable is that check.
 */
package com.welvelix.common.app;

import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.ThLogger;

/**
 * Tracks whether the app is in the foreground: an activity resume marks it foreground, and a
 * pause not followed by a resume within the check delay marks it background.
 */
public final class ActivityTracker {
    private static final ThLogger LOG = ThLogger.getLogger(ActivityTracker.class);

    private static volatile ActivityTracker instance;

    public boolean paused = true;
    public boolean foreground = false;
    public Runnable backgroundCheck;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A volatile field plus a second null check under the lock ensures that threads racing on
     * first use all get the same single instance.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    public static final class BackgroundCheckRunnable implements Runnable {
        private final ActivityTracker tracker;
        private final Class activityClass;
        private final boolean screenOff;

        public BackgroundCheckRunnable(ActivityTracker tracker, Class activityClass, boolean screenOff) {
            this.tracker = tracker;
            this.activityClass = activityClass;
            this.screenOff = screenOff;
        }

        @Override
        public void run() {
            // Acts only when foreground and paused are both still set as the check runs; if paused
            // was cleared before then, state is left alone. The activity class and screen-off flag
            // only shape the log line.
            if (tracker.foreground && tracker.paused) {
                tracker.foreground = false;
                LOG.info("App went background, last activity: " + activityClass.getSimpleName()
                        + (screenOff ? " (screen off)" : ""));
            }
        }
    }
}
