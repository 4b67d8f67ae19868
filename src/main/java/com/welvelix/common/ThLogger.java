package com.welvelix.common;

import a.a.a.b.h.f;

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
    private static volatile boolean useLibraryLogger = false;
    private static volatile boolean fileLoggingEnabled = false;

    @SuppressWarnings("unused")
    private static LogConfig logConfig = null;

    private static String logTag = "ThLog";
    private static String eventLogTag = "ThEvent";
    private static volatile int logLevel = Log.ERROR;

    private static volatile boolean initialized = false;
    private static String logDir = null;
    private static String eventLogDir = null;

    // 如果strictTags为false, 则可以用getLogger(Class)获取返回null值的ThLogger, 不会产生异常
    private static boolean strictTags = false;

    /**
     * Keyed by appender name; forTag reads only the "Common" entry.
     */
    private static Map<String, AppenderSettings> appenderSettings = new HashMap<>(3);
    private static Map<Class<?>, String> classTags = new HashMap<>();

    private String tag;

    private AppenderSettings settings;

    private org.a.b_2 eventLogger = null;
    private org.a.b_2 logbackLogger = null;

    /**
     * Loggers are resolved by the tag current at construction, so later setLogTag calls do not
     * affect this instance.
     */
    private ThLogger(AppenderSettings settings, String tag) {
        this.settings = settings;
        this.tag = tag;
        this.logbackLogger = org.a.c_2.a(logTag);
        this.eventLogger = org.a.c_2.a(eventLogTag);
    }

    /**
     * Sets the log directories and configures the appenders once.
     */
    public static synchronized void initLogging(String logDir, String eventLogDir) {
        ThLogger.logDir = logDir;
        ThLogger.eventLogDir = eventLogDir;
        useLibraryLogger = true;
        fileLoggingEnabled = false;
        if (useLibraryLogger || fileLoggingEnabled) {
            configureAppenders();
        }
    }

    public static synchronized void setLogTag(String tag) {
        if (tag != null) {
            logTag = tag;
        }
    }

    public static String decrypt(String encrypted) {
        // The key repeats across the input; for example, a 10-byte value uses key bytes 0 to 6,
        // then 0 to 2.
        return new String(xor(hexToBytes(encrypted), XOR_KEY.getBytes()), Charset.forName("UTF-8"));
    }

    private static byte[] xor(byte[] value, byte[] key) {
        byte[] result = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            result[i] = (byte) (value[i] ^ key[i % key.length]);
        }
        return result;
    }

    private static byte[] hexToBytes(String input) {
        // An odd trailing hex digit is dropped; for example, "ABC" yields one byte.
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

    /**
     * Runs at most once; initialized is set even when no logging context is returned.
     */
    private static synchronized void configureAppenders() {
        if (!initialized) {
            final String logDir = ThLogger.logDir;
            final String eventLogDir = ThLogger.eventLogDir;

            final a.a.a.a.d_2 context = (a.a.a.a.d_2) org.a.c_2.a();
            if (context != null) {
                context.a();

                // Debug log appender
                final a.a.a.b.h.b_2 appender = new a.a.a.b.h.b_2<>();
                appender.g();
                appender.a(context);
                appender.a(logDir + "/debug_log.txt");

                // Configure the Debug log appender's rolling policy.
                final SizeTriggeringPolicy triggeringPolicy = new SizeTriggeringPolicy<>();
                // Rolls the file at 5 MB and keeps 12 archives, named by month and index.
                triggeringPolicy.a("5mb");
                final a.a.a.b.h.i
                        rollingPolicy = new a.a.a.b.h.i<>();
                rollingPolicy.a(logDir + "/log.%d{yyyy-MM}.%i.zip");
                rollingPolicy.i = triggeringPolicy;
                rollingPolicy.h_3 = 12;
                rollingPolicy.d = appender;
                rollingPolicy.a(context);
                rollingPolicy.c();
                appender.a(rollingPolicy);

                final a.a.a.a.b.a_2 encoder = new a.a.a.a.b.a_2();
                encoder.d = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";
                encoder.a(context);
                encoder.c();
                appender.a(encoder);
                appender.c();

                final a.a.a.a.a_2 asyncAppender = new a.a.a.a.a_2();
                // Passes async buffer settings of 0 and 1024 to the async appender.
                asyncAppender.f = 0;
                asyncAppender.d = 1024;
                asyncAppender.a(appender);
                // Each component is started only after its context and settings are set.
                asyncAppender.c();

                // add console appender
                final a.a.a.a.b.a_2 consoleEncoder = new a.a.a.a.b.a_2();
                consoleEncoder.a(context);
                consoleEncoder.d = "[%level], %msg%n";
                consoleEncoder.c();

                final a.a.a.a.a.a_2 consoleAppender = new a.a.a.a.a.a_2();
                consoleAppender.a(context);
                consoleAppender.a = consoleEncoder;
                consoleAppender.c();

                // configure the debug logger
                final a.a.a.a.c_2 debugLogger = (a.a.a.a.c_2) org.a.c_2.a(logTag);
                debugLogger.a(a.a.a.a.b_2.e);
                debugLogger.a(consoleAppender);
                debugLogger.a(asyncAppender);

                // Event log appender
                final a.a.a.b.h.b_2 eventAppender = new a.a.a.b.h.b_2<>();
                eventAppender.g();
                eventAppender.a(context);
                eventAppender.a(eventLogDir + "/event_log.txt");

                final f eventTriggeringPolicy = new f<>();
                eventTriggeringPolicy.a("5mb");
                final a.a.a.b.h.i
                        eventRollingPolicy = new a.a.a.b.h.i<>();
                eventRollingPolicy.a(eventLogDir + "/event_log.%d{yyyy-MM}.%i.zip");
                eventRollingPolicy.i = eventTriggeringPolicy;
                eventRollingPolicy.h_3 = 12;
                eventRollingPolicy.d = eventAppender;
                eventRollingPolicy.a(context);
                eventRollingPolicy.c();
                eventAppender.a(eventRollingPolicy);

                final a.a.a.a.b.a_2 eventAppenderEncoder = new a.a.a.a.b.a_2();
                eventAppenderEncoder.d = "%d{yyyy-MM-dd HH:mm:ss} %msg%n";
                eventAppenderEncoder.a(context);
                eventAppenderEncoder.c();
                eventAppender.a(eventAppenderEncoder);
                eventAppender.c();

                final a.a.a.a.a_2 eventAsyncAppender = new a.a.a.a.a_2();
                eventAsyncAppender.f = 0;
                eventAsyncAppender.d = 1024;
                eventAsyncAppender.a(eventAppender);
                eventAsyncAppender.c();

                // configure the event logger
                final a.a.a.a.c_2 eventLoggerLog = (a.a.a.a.c_2) org.a.c_2.a(eventLogTag);
                eventLoggerLog.a(a.a.a.a.b_2.e);
                eventLoggerLog.a(eventAsyncAppender);
            }

            initialized = true;
        }
    }

    /**
     * Messages are dropped when the level is greater than or equal to a call's level, so a higher
     * value logs less.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Stays false until registerCommonAppender has run before this logger was created.
     */
    private boolean isEnabled() {
        // Logging stays off until the common settings are registered.
        return settings != null && settings.enabled;
    }

    public final void error(String msg) {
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
            logbackLogger.e(message);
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
            logbackLogger.c(message);
        } else {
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
            logbackLogger.b(message);
        } else {
            Log.i(logTag, message);
        }
    }

    private void logError(String msg) {
        // Format message.
        String message = formatMessage(msg);
        if (useLibraryLogger) {
            logbackLogger.d(formatMessage(msg));
        } else {
            Log.e(logTag, message);
        }
    }

    private void logWarn(String msg) {
        String message = formatMessage(msg);
        if (useLibraryLogger) {
            logbackLogger.f(message);
        } else {
            Log.w(logTag, message);
        }
    }

    private String formatMessage(String message) {
        return "[" + tag + "] " + message;
    }

    public static void registerClassTag(Class<?> cls, String tag) {
        classTags.put(cls, tag);
    }

    /**
     * Tags are stored encrypted and decrypted on lookup; an unknown class gives null unless
     * strictTags is set.
     */
    public static ThLogger getLogger(Class<?> cls) {
        String classTag = classTags.get(cls);
        if (classTag == null) {
            if (strictTags) {
                throw new NullPointerException("You must define the ThLogTag of the class, " + cls.getName());
            }
            return null;
        } else {
            return forTag(decrypt(classTags.get(cls)));
        }
    }

    /**
     * Level 1 lets every level through; level 6 blocks all calls up to error.
     */
    public static void enableLogging() {
        logLevel = 1;
    }

    public static void disableLogging() {
        logLevel = 6;
    }

    public static void registerCommonAppender() {
        appenderSettings.put("Common", new AppenderSettings());
    }

    /**
     * Call this after registerCommonAppender, or the logger stays disabled for good.
     */
    public static ThLogger forTag(String tag) {
        return new ThLogger(appenderSettings.get("Common"), tag);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    static final class AppenderSettings {
        volatile boolean enabled = false;

        public AppenderSettings() {
            this.enabled = true;
        }
    }
}
