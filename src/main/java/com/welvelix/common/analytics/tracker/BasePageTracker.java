/*
 * Supplies the two page callbacks of Tracker by turning an activity's class names into events
 * passed to the subclass's trackEvent. Subclasses implement only initialize and trackEvent.
 */
package com.welvelix.common.analytics.tracker;

import android.app.Activity;
import android.text.TextUtils;

import com.welvelix.common.analytics.AnalyticsManager.ParamsBuilder;

public abstract class BasePageTracker implements Tracker {
    @Override
    public final void onActivityCreated(Activity activity) {
        trackEvent("page_view_create", new ParamsBuilder()
                .put("view_name", activity.getClass().getName())
                .put("view_simple_name", activity.getClass().getSimpleName()).params);
    }

    @Override
    public final void onPageView(Activity activity) {
        String viewName = activity.getClass().getName();
        String viewSimpleName = activity.getClass().getSimpleName();
        if (!TextUtils.isEmpty(viewName)) {
            ParamsBuilder builder = new ParamsBuilder();
            builder.put("view_name", viewName);
            // getSimpleName is empty for anonymous classes, so that key is then left out while the
            // event still goes out with view_name.
            if (!TextUtils.isEmpty(viewSimpleName)) {
                builder.put("view_simple_name", viewSimpleName);
            }

            trackEvent("page_view", builder.params);
        }

    }
}
