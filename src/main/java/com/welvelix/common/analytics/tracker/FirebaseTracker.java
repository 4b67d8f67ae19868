/*
 * Adapts Tracker events to Firebase Analytics. initialize obtains the FirebaseAnalytics instance
 * from the application context, and trackEvent converts parameters to a Bundle and normalizes the
 * event name before logging. initialize must run before trackEvent, because the field stays null
 * until then; registerTracker calls it on registration.
 */
package com.welvelix.common.analytics.tracker;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public final class FirebaseTracker extends BasePageTracker {
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker(Context context) {
        this.context = context;
    }

    @Override
    public final void initialize() {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context.getApplicationContext());
    }

    @Override
    public final void trackEvent(String eventName, Map<String, String> params) {
        Bundle bundle = null;
        // Null params leave the bundle null, so logEvent gets no parameters.
        if (params != null) {
            bundle = new Bundle();

            for (Map.Entry<String, String> entry: params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        if (eventName != null) {
            // Hyphens become underscores and the name is then cut to 40 characters, e.g.
            // "page-view" becomes "page_view".
            if (eventName.contains("-")) {
                eventName = eventName.replace("-", "_");
            }
        }

        if (eventName != null) {
            if (eventName.length() > 40) {
                eventName = eventName.substring(0, 40);
            }
        }
        // Hand the event to Firebase's measurement service
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
