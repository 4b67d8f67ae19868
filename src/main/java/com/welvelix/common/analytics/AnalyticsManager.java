/*
 * Forwards analytics events to registered trackers through one lazily created shared instance.
 * Callers set the public application field and register trackers, and each tracker is initialized
 * once when it is registered. sendEvent refuses to run until application is set, then passes the
 * event to every registered tracker in registration order and logs it. ParamsBuilder builds the
 * string parameter maps that events carry.
 */
package com.welvelix.common.analytics;

import android.app.Application;

import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    public static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("220E1C1D0B151704040A16"));

    private static AnalyticsManager instance;
    public List<Tracker> trackers;
    public List<Tracker> enabledTrackers;
    public Application application;
    private List<Tracker> registeredTrackers;

    public final void sendEvent(String eventId, Map<String, String> params) {
        // Throws before any tracker sees the event when application is unset.
        checkApplication();

        for (Tracker tracker : this.registeredTrackers) {
            tracker.trackEvent(eventId, params);
        }

        logger.debug("sendEvent, eventId: " + eventId + ", parameters: " + formatParams(params));
    }

    private static String formatParams(Map<String, String> params) {
        if (params == null) {
            return "null";
        }

        StringBuilder stringBuilder = new StringBuilder();

        // Two or more entries get a leading newline so each sits on its own line; {k=v} gives "k
        // => v\n" and an empty map gives "".
        if (params.size() > 1) {
            stringBuilder.append("\n");
        }
        for (Map.Entry<String, String> entry: params.entrySet()) {
            stringBuilder.append(entry.getKey()).append(" => ").append(entry.getValue()).append("\n");
        }
        return stringBuilder.toString();
    }

    private AnalyticsManager() {
        this.trackers = new ArrayList<>();
        this.enabledTrackers = new ArrayList<>();
        this.registeredTrackers = new ArrayList<>();
    }

    public final void registerTracker(Tracker tracker) {
        // Duplicates are skipped by equals, so initialize runs once per tracker; a tracker whose
        // initialize throws is never added.
        if (!this.registeredTrackers.contains(tracker)) {
            tracker.initialize();
            this.registeredTrackers.add(tracker);
        }
    }

    public final void checkApplication() {
        if (this.application == null) {
            throw new IllegalStateException("Set application first");
        }
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                // The second check under the lock stops a thread that waited for the lock from
                // creating another instance.
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public static final class ParamsBuilder {
        public Map<String, String> params = new HashMap<>();

        public final ParamsBuilder put(String key, String value) {
            // A repeated key replaces the earlier value.
            this.params.put(key, value);
            return this;
        }

        public final ParamsBuilder put(String key, long value) {
            return this.put(key, String.valueOf(value));
        }

        public static Map<String, String> singleValueParams(String value) {
            return new ParamsBuilder().put("value1", value).params;
        }
    }
}
