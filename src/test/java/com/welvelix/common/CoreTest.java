/*
 * Robolectric tests of the shared core: ThLogger level gating and its logback file output,
 * AnalyticsManager handing events to each registered tracker, ActivityTracker going to background
 * after the last pause, and CrashLogHandler writing crashes to a file and passing them on.
 * Singletons are reset or rewired for each test, either by reflection or by assigning their
 * package-visible fields directly. Log output is checked through ShadowLog, which captures what is
 * sent to android.util.Log, and files through temporary directories.
 */
package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.Log;

import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.analytics.tracker.Tracker;
import com.welvelix.common.app.ActivityTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Joins every message logged under the "ThLog" tag, one per line, so assertions can search for
     * "[Tag] message" substrings across the whole run.
     */
    private static String logcat() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThLog")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void logLevelGateThenLogbackDebugLog() throws Exception {
        // Routes ThLogger output to logcat, which makes it visible to logcat() below.
        ThLogger.registerCommonAppender();
        ThLogger logger = ThLogger.forTag("Gate");
        // At WARN both the warn and the debug lines are expected to be dropped while error is
        // kept, so the gate lets through only levels above the one that was set.
        ThLogger.setLogLevel(Log.WARN);
        logger.warn("dropped-warn");
        logger.debug("dropped-debug");
        logger.error("kept-error");
        // The single "dropped" substring covers both the warn and the debug message at once.
        assertFalse(logcat().contains("dropped"));
        assertTrue(logcat().contains("[Gate] kept-error"));
        // Disabling logging drops even errors, which the level gate alone would have let through.
        ThLogger.disableLogging();
        logger.error("dropped-error");
        assertFalse(logcat().contains("dropped-error"));

        // A class with no registered tag still gets a working logger.
        ThLogger.enableLogging();
        // A logger taken by class uses the class's simple name as its tag, as the "[CoreTest]"
        // prefix shows.
        ThLogger.getLogger(CoreTest.class).info("untagged");
        assertTrue(logcat().contains("[CoreTest] untagged"));

        // Log and debug output both go to a fresh temp dir, so the file read below holds only this
        // test's lines.
        File dir = Files.createTempDirectory("log").toFile();
        ThLogger.initLogging(dir.getPath(), dir.getPath());
        ThLogger.forTag("File").error("to-file");
        ((ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory()).stop();
        String debugLog = new String(Files.readAllBytes(new File(dir, "debug_log.txt").toPath()));
        // The file line format expected is "[LEVEL],[Tag] message".
        assertTrue(debugLog, debugLog.contains("[ERROR],[File] to-file"));
    }

    static final class RecordingTracker implements Tracker {
        int initialized;
        final List<String> events = new ArrayList<>();

        @Override public void initialize() { initialized++; }
        @Override public void trackEvent(String event, Map<String, String> params) { events.add(event + params); }
        @Override public void onActivityCreated(Activity activity) { }
        @Override public void onPageView(Activity activity) { }
    }

    @Test
    public void eventsReachEachRegisteredTracker() throws Exception {
        // Clears the private singleton so getInstance() builds a manager that has no application
        // and no trackers left over from earlier tests.
        Field field = AnalyticsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        AnalyticsManager manager = AnalyticsManager.getInstance();
        try {
            // Sending before the application field is set must throw IllegalStateException.
            manager.sendEvent("early", null);
            fail("sendEvent needs the application");
        } catch (IllegalStateException expected) {
        }
        manager.application = RuntimeEnvironment.getApplication();
        // With the application set but no trackers registered, sending is expected to finish
        // without error.
        manager.sendEvent("nobody", null);

        RecordingTracker first = new RecordingTracker();
        RecordingTracker second = new RecordingTracker();
        manager.registerTracker(first);
        manager.registerTracker(second);
        // Registering the same tracker a second time must neither initialize it again nor make it
        // receive an event twice, as the three assertions below check.
        manager.registerTracker(first);
        // singleValueParams("x") yields the map {value1=x}, which is why each tracker records
        // "open{value1=x}".
        manager.sendEvent("open", AnalyticsManager.ParamsBuilder.singleValueParams("x"));
        assertEquals(1, first.initialized);
        assertEquals(List.of("open{value1=x}"), first.events);
        assertEquals(List.of("open{value1=x}"), second.events);
    }

    @Test
    public void trackerSwitchesToBackgroundOneSecondAfterLastPause() {
        // ActivityTracker learns of lifecycle changes only through this dispatcher, so it must be
        // registered before the activity is built.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher());
        ActivityTracker tracker = ActivityTracker.getInstance();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tracker.foreground);

        controller.pause();
        // A resume 500 ms after the pause, then 2 s of idling, must leave the app in the
        // foreground: the resume cancels the pending switch to background.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        controller.resume();
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(tracker.foreground);

        controller.pause();
        // With no resume, 2 s of idling after the pause is past the one-second delay, so the
        // tracker reports background.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(tracker.foreground);
    }

    @Test
    public void crashIsWrittenThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        CrashLogHandler handler = CrashLogHandler.getInstance();
        // Replaces the handler that crashes are passed on to, so the test can record them instead
        // of stopping the JVM.
        CrashLogHandler.defaultHandler = (t, e) -> handedOn.add(e);
        // The "logs" subfolder does not exist yet, so the handler has to create parent folders
        // before writing.
        File log = new File(Files.createTempDirectory("crash").toFile(), "logs/crash.txt");
        handler.logPath = log.getPath();

        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        // A second crash is written to the same file and passed on as well.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("again"));

        String text = new String(Files.readAllBytes(log.toPath()));
        // (?s) lets .* span the line breaks of stack traces; the file must start with a "====
        // yyyy-MM-dd HH:mm:ss ====" header, then the first trace, with the second crash written
        // after it.
        assertTrue(text, text.matches("(?s)==== \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ====\n"
                + "java.lang.RuntimeException: boom.*IllegalStateException: again.*"));
        assertSame(crash, handedOn.get(0));
        assertEquals(2, handedOn.size());
    }
}
