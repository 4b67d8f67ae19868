/*
 * Hooks into application-wide activity callbacks to track foreground state in the shared
 * ActivityTracker and to forward selected events to an optional listener. A pause flags the
 * tracker and schedules a delayed background check. A resume clears the flag, marks the app as
 * foreground and cancels any pending check, so the check runs only when a pause is not followed by
 * a resume within one second.
 */
package com.welvelix.common;

import android.app.Activity;
import android.os.Bundle;

import com.welvelix.common.app.ActivityTracker;
import com.welvelix.common.util.DeviceUtils;

public final class ActivityLifecycleDispatcher
        implements android.app.Application.ActivityLifecycleCallbacks {
    private ActivityTracker tracker = ActivityTracker.getInstance();
    /**
     * When null, callbacks only update the tracker; set it to receive created, started, resumed,
     * paused and stopped events.
     */
    public ActivityLifecycleDispatcher.ActivityLifecycleListener listener;

    public ActivityLifecycleDispatcher() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (listener != null) {
            listener.onCreated(activity, savedInstanceState);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Do nothing.
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        tracker.paused = true;
        // Cancelling the previous check first means repeated pauses leave only the latest check
        // pending.
        if (tracker.backgroundCheck != null) {
            tracker.handler.removeCallbacks(tracker.backgroundCheck);
        }
        // Screen state and activity class are captured at pause time and passed into the runnable.
        boolean screenOff = !DeviceUtils.isScreenOn(activity);
        Class activityClass = activity.getClass();
        // Schedule a check one second after the pause.
        tracker.handler.postDelayed(tracker.backgroundCheck =
                new ActivityTracker.BackgroundCheckRunnable(tracker, activityClass, screenOff), 1000L);
        if (listener != null) {
            listener.onPaused(activity);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        tracker.paused = false;
        tracker.foreground = true;
        // Cancelling here stops a pending background check when another activity resumes within
        // the delay.
        if (tracker.backgroundCheck != null) {
            tracker.handler.removeCallbacks(tracker.backgroundCheck);
        }
        if (listener != null) {
            listener.onResumed(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Do nothing.
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (listener != null) {
            listener.onStarted(activity);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if (listener != null) {
            listener.onStopped(activity);
        }
    }

    public interface ActivityLifecycleListener {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);
    }

    /**
     * Empty implementation; onResumed and onPaused are not final, so a subclass can override just
     * those two.
     */
    public static class NoOpActivityLifecycleListener
            implements ActivityLifecycleListener {
        @Override
        public final void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onStarted(Activity activity) {
        }

        @Override
        public void onResumed(Activity activity) {
        }

        @Override
        public void onPaused(Activity activity) {
        }

        @Override
        public final void onStopped(Activity activity) {
        }
    }
}
