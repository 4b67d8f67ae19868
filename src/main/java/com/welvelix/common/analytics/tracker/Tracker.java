/*
 * Contract for an analytics backend: one-time setup, event delivery, and activity-created and
 * page-view callbacks.
 */
package com.welvelix.common.analytics.tracker;

import android.app.Activity;

import java.util.Map;

public interface Tracker {
    void initialize();
    void trackEvent(String event, Map<String, String> params);
    void onActivityCreated(Activity activity);
    void onPageView(Activity activity);
}
