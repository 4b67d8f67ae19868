/*
 * Tag-scoped logger that writes either to android.util.Log or, once initLogging has run, through
 * SLF4J to Logback loggers configured with logcat output and rolling debug and event files. Each
 * instance pairs a tag, prefixed onto every message, with the shared Common appender settings.
 * Output is gated first by the static logLevel and then by whether those settings exist and are
 * enabled, so registerCommonAppender must run before forTag for instances to log. Class tags are
 * registered in hex form and XOR-decoded with a fixed key when getLogger looks them up.
 */
package com.welvelix.common;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

import android.util.Log;

import com.welvelix.common.log.SizeTriggeringPolicy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Use this to log debug info.
 */
public final class ThLogger {
    public interface LogConfig {
    }

    /**
     * Shared XOR key for decrypting class tags.
     */
    private static final String XOR_KEY = new String(hexToBytes("676F6F645F6776"));

    public static volatile boolean enabled = false;
    /**
     * Chooses the back end for every instance: false sends messages to android.util.Log, true
     * sends them to the Logback loggers.
     */
    private static volatile boolean useLibraryLogger = false;
    private static volatile boolean fileLoggingEnabled = false;

    @SuppressWarnings("unused")
    private static LogConfig logConfig = null;

    private static String logTag = "ThLog";
    private static String eventLogTag = "ThEvent";
    /**
     * The default Log.ERROR silences every level, because each method returns when logLevel is at
     * or above its own level.
     */
    private static volatile int logLevel = Log.ERROR;

    private static volatile boolean initialized = false;
    private static String logDir = null;
    private static String eventLogDir = null;

    // 如果strictTags为false, 未登记tag的类用getLogger(Class)获取以其类名为tag的ThLogger
    private static boolean strictTags = false;

    /**
     * Keyed by appender name; only "Common" is put and read here.
     */
    private static Map<String, AppenderSettings> appenderSettings = new HashMap<>(3);
    /**
     * Values are hex strings of XOR-encoded tags, which getLogger decodes on each lookup.
     */
    private static Map<Class<?>, String> classTags = new HashMap<>();

    private String tag;

    private AppenderSettings settings;

    private org.slf4j.Logger eventLogger = null;
    private org.slf4j.Logger logbackLogger = null;

    /**
     * Both SLF4J loggers are fetched by the static tag names at construction, so a later setLogTag
     * does not change an existing instance's Logback logger, although android.util.Log output
     * always uses the current logTag.
     */
    private ThLogger(AppenderSettings settings, String tag) {
        this.settings = settings;
        this.tag = tag;
        this.logbackLogger = org.slf4j.LoggerFactory.getLogger(logTag);
        this.eventLogger = org.slf4j.LoggerFactory.getLogger(eventLogTag);
    }

    /**
     * Sets the log directories and configures the appenders once.
     */
    public static synchronized void initLogging(String logDir, String eventLogDir) {
        ThLogger.logDir = logDir;
        ThLogger.eventLogDir = eventLogDir;
        useLibraryLogger = true;
        fileLoggingEnabled = false;
        // The condition is true on every call, so the first call sets up the appenders; the
        // initialized flag in configureAppenders means later calls only update the stored
        // directories.
        if (useLibraryLogger || fileLoggingEnabled) {
            configureAppenders();
        }
    }

    public static synchronized void setLogTag(String tag) {
        if (tag != null) {
            // A null tag is ignored, and the previous tag is kept.
            logTag = tag;
        }
    }

    public static String decrypt(String encrypted) {
        // The hex is turned into bytes, XORed with the repeating key, and read as UTF-8.
        return new String(xor(hexToBytes(encrypted), XOR_KEY.getBytes()), Charset.forName("UTF-8"));
    }

    private static byte[] xor(byte[] value, byte[] key) {
        byte[] result = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            // The key index wraps with modulo, so a value longer than the key reuses the key from
            // the start; for example, with a 3-byte key, byte 4 uses key byte 1.
            result[i] = (byte) (value[i] ^ key[i % key.length]);
        }
        return result;
    }

    private static byte[] hexToBytes(String input) {
        // Odd-length input drops its final character; a pair that fails to parse is printed and
        // left as zero in the result.
        int inputLength = input.length() / 2;
        byte[] result = new byte[inputLength];
        for (int i = 0; i < result.length; ++i) {
            try {
                result[i] = Integer.valueOf(input.substring(i * 2, i * 2 + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static synchronized void configureAppenders() {
        // Guarded so the Logback context is reset and rebuilt only once per process.
        if (!initialized) {
            final String logDir = ThLogger.logDir;
            final String eventLogDir = ThLogger.eventLogDir;

            final ch.qos.logback.classic.LoggerContext context = (ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
            if (context != null) {
                // reset removes any existing Logback configuration before the appenders below are
                // attached.
                context.reset();

                // Debug log appender
                final ch.qos.logback.core.rolling.RollingFileAppender<ch.qos.logback.classic.spi.ILoggingEvent> appender = new ch.qos.logback.core.rolling.RollingFileAppender<>();
                appender.setAppend(true);
                appender.setContext(context);
                appender.setFile(logDir + "/debug_log.txt");

                // Configure the Debug log appender's rolling policy.
                final SizeTriggeringPolicy<ch.qos.logback.classic.spi.ILoggingEvent> triggeringPolicy = new SizeTriggeringPolicy<>();
                // The triggering policy gets a 5 MB limit; rolled files go to zip archives named
                // by month and index, and 12 months of history are kept.
                triggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf("5mb"));
                final ch.qos.logback.core.rolling.TimeBasedRollingPolicy<ch.qos.logback.classic.spi.ILoggingEvent>
                        rollingPolicy = new ch.qos.logback.core.rolling.TimeBasedRollingPolicy<>();
                rollingPolicy.setFileNamePattern(logDir + "/log.%d{yyyy-MM}.%i.zip");
                rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
                rollingPolicy.setMaxHistory(12);
                // The rolling policy needs its parent appender and must be started before the
                // appender receives it and is started.
                rollingPolicy.setParent(appender);
                rollingPolicy.setContext(context);
                rollingPolicy.start();
                appender.setRollingPolicy(rollingPolicy);

                final ch.qos.logback.classic.encoder.PatternLayoutEncoder encoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
                encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n");
                encoder.setContext(context);
                encoder.start();
                appender.setEncoder(encoder);
                appender.start();

                final ch.qos.logback.classic.AsyncAppender asyncAppender = new ch.qos.logback.classic.AsyncAppender();
                // A threshold of 0 stops the async appender from discarding lower-level events as
                // its 1024-entry queue fills.
                asyncAppender.setDiscardingThreshold(0);
                asyncAppender.setQueueSize(1024);
                asyncAppender.setContext(context);
                asyncAppender.addAppender(appender);
                asyncAppender.start();

                // add console appender
                final ch.qos.logback.classic.encoder.PatternLayoutEncoder consoleEncoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
                consoleEncoder.setContext(context);
                consoleEncoder.setPattern("[%level], %msg%n");
                consoleEncoder.start();

                final ch.qos.logback.classic.android.LogcatAppender consoleAppender = new ch.qos.logback.classic.android.LogcatAppender();
                consoleAppender.setContext(context);
                consoleAppender.setEncoder(consoleEncoder);
                consoleAppender.start();

                // configure the debug logger
                final ch.qos.logback.classic.Logger debugLogger = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(logTag);
                debugLogger.setLevel(ch.qos.logback.classic.Level.DEBUG);
                debugLogger.addAppender(consoleAppender);
                debugLogger.addAppender(asyncAppender);

                // Event log appender
                final ch.qos.logback.core.rolling.RollingFileAppender<ch.qos.logback.classic.spi.ILoggingEvent> eventAppender = new ch.qos.logback.core.rolling.RollingFileAppender<>();
                eventAppender.setAppend(true);
                eventAppender.setContext(context);
                eventAppender.setFile(eventLogDir + "/event_log.txt");

                // Event files use Logback's size-and-time policy with the same 5 MB limit and
                // monthly archives kept for 12 periods.
                final SizeAndTimeBasedFNATP<ch.qos.logback.classic.spi.ILoggingEvent> eventTriggeringPolicy = new SizeAndTimeBasedFNATP<>();
                eventTriggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf("5mb"));
                final ch.qos.logback.core.rolling.TimeBasedRollingPolicy<ch.qos.logback.classic.spi.ILoggingEvent>
                        eventRollingPolicy = new ch.qos.logback.core.rolling.TimeBasedRollingPolicy<>();
                eventRollingPolicy.setFileNamePattern(eventLogDir + "/event_log.%d{yyyy-MM}.%i.zip");
                eventRollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(eventTriggeringPolicy);
                eventRollingPolicy.setMaxHistory(12);
                eventRollingPolicy.setParent(eventAppender);
                eventRollingPolicy.setContext(context);
                eventRollingPolicy.start();
                eventAppender.setRollingPolicy(eventRollingPolicy);

                final ch.qos.logback.classic.encoder.PatternLayoutEncoder eventAppenderEncoder = new ch.qos.logback.classic.encoder.PatternLayoutEncoder();
                eventAppenderEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
                eventAppenderEncoder.setContext(context);
                eventAppenderEncoder.start();
                eventAppender.setEncoder(eventAppenderEncoder);
                eventAppender.start();

                final ch.qos.logback.classic.AsyncAppender eventAsyncAppender = new ch.qos.logback.classic.AsyncAppender();
                eventAsyncAppender.setDiscardingThreshold(0);
                eventAsyncAppender.setQueueSize(1024);
                eventAsyncAppender.setContext(context);
                eventAsyncAppender.addAppender(eventAppender);
                eventAsyncAppender.start();

                // configure the event logger
                final ch.qos.logback.classic.Logger eventLoggerLog = (ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(eventLogTag);
                eventLoggerLog.setLevel(ch.qos.logback.classic.Level.DEBUG);
                eventLoggerLog.addAppender(eventAsyncAppender);
            }

            // Set even when no LoggerContext was found, so setup is not retried.
            initialized = true;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    private boolean isEnabled() {
        // Logging stays off until the common settings are registered.
        return settings != null && settings.enabled;
    }

    public final void error(String msg) {
        // Level gate: error messages pass only when logLevel is below Log.ERROR, for example 1
        // after enableLogging.
        if (logLevel >= Log.ERROR) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        logError(nullToEmpty(msg));
    }

    public final void error(String msg, Throwable e) {
        if (logLevel >= Log.ERROR) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        // The stack trace goes on its own line after the message.
        logError(nullToEmpty(msg) + "\n" + Log.getStackTraceString(e));
    }

    public final void error(Throwable e) {
        if (logLevel >= Log.ERROR) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        logError(Log.getStackTraceString(e));
    }

    public final void warn(String msg) {
        if (logLevel >= Log.WARN) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        logWarn(nullToEmpty(msg));
    }

    public final void warn(String msg, Throwable e) {
        if (logLevel >= Log.WARN) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        logWarn(nullToEmpty(msg) + "\n" + Log.getStackTraceString(e));
    }

    public final void info(String msg) {
        if (logLevel >= Log.INFO) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        String message = nullToEmpty(msg);
        message = formatMessage(message);
        if (useLibraryLogger) {
            logbackLogger.info(message);
        } else {
            Log.i(logTag, message);
        }
    }

    public final void debug(String msg) {
        if (logLevel >= Log.DEBUG) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        String message = nullToEmpty(msg);
        message = formatMessage(message);
        if (useLibraryLogger) {
            logbackLogger.debug(message);
        } else {
            // Without the library logger, debug and verbose messages both go out at info priority.
            Log.i(logTag, message);
        }
    }

    public final void verbose(String msg) {
        if (logLevel >= Log.VERBOSE) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        String message = nullToEmpty(msg);
        message = formatMessage(message);
        if (useLibraryLogger) {
            logbackLogger.trace(message);
        } else {
            Log.i(logTag, message);
        }
    }

    private void logError(String msg) {
        // Format message.
        String message = formatMessage(msg);
        if (useLibraryLogger) {
            logbackLogger.error(message);
        } else {
            Log.e(logTag, message);
        }
    }

    private void logWarn(String msg) {
        String message = formatMessage(msg);
        if (useLibraryLogger) {
            logbackLogger.warn(message);
        } else {
            Log.w(logTag, message);
        }
    }

    private String formatMessage(String message) {
        // A tag of "Net" and a message of "ok" produce "[Net] ok".
        return "[" + tag + "] " + message;
    }

    public static void registerClassTag(Class<?> cls, String tag) {
        // Registering the same class again replaces its tag; the tag must be hex of XOR-encoded
        // text, because getLogger decrypts it.
        classTags.put(cls, tag);
    }

    /**
     * Tags are stored encrypted and decrypted on lookup; an unknown class logs under its simple
     * name unless strictTags is set.
     */
    public static ThLogger getLogger(Class<?> cls) {
        String classTag = classTags.get(cls);
        if (classTag == null) {
            if (strictTags) {
                throw new NullPointerException("You must define the ThLogTag of the class, " + cls.getName());
            }
            return forTag(cls.getSimpleName());
        } else {
            return forTag(decrypt(classTag));
        }
    }

    public static void enableLogging() {
        // Level 1 is below every Android priority, so all logging methods pass the level check.
        logLevel = 1;
    }

    public static void disableLogging() {
        // Restoring Log.ERROR silences every method again, error included.
        logLevel = Log.ERROR;
    }

    public static void registerCommonAppender() {
        // Replaces any earlier Common entry; instances already created keep the settings object
        // they were given.
        appenderSettings.put("Common", new AppenderSettings());
    }

    public static ThLogger forTag(String tag) {
        // Each call builds a new instance bound to whatever Common settings exist now, which is
        // null if registerCommonAppender has not run.
        return new ThLogger(appenderSettings.get("Common"), tag);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    static final class AppenderSettings {
        volatile boolean enabled = false;

        /**
         * The constructor enables the settings, so a registered Common appender logs by default.
         */
        public AppenderSettings() {
            this.enabled = true;
        }
    }
}
