/*
 * Process-wide uncaught-exception handler that appends a timestamped stack trace to logPath, when
 * one is set, and then passes the crash to the handler that was the default when the singleton was
 * created.
 */
package com.welvelix.common;

import android.text.TextUtils;

import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    private static final ThLogger LOG = ThLogger.forTag(ThLogger.decrypt("241D0E17372F17090B03012D"));

    private static CrashLogHandler instance;
    public static Thread.UncaughtExceptionHandler defaultHandler;

    public String logPath;

    private CrashLogHandler() {
        // The previous default is captured once, on the first getInstance call, so handlers set as
        // default later are not chained.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler == null) {
            // A host without a default handler (the JVM) only prints the crash.
            defaultHandler = (t, e) -> e.printStackTrace();
        }
    }

    public static CrashLogHandler getInstance() {
        if (instance == null) {
            synchronized (CrashLogHandler.class) {
                if (instance == null) {
                    instance = new CrashLogHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter stackTraceWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTraceWriter));

            // Each report is a "==== yyyy-MM-dd HH:mm:ss ====" header, the stack trace, and then a
            // closing line of equals signs.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            StringBuilder sb = new StringBuilder();
            sb.append("====").append(" ").append(timeStamp).append(" ").append("====").append("\n");
            sb.append(stackTraceWriter.toString());
            sb.append("=============================").append("\n");

            // With a null or empty logPath no file is written, but the crash is still passed on.
            if (!TextUtils.isEmpty(logPath)) {
                FileUtils.writeStringToFile(sb.toString(), new File(logPath));
            }

        } catch (Exception ex) {
            // A failure while formatting or writing is logged and swallowed, so the previous
            // handler still runs.
            LOG.error(ex.getMessage(), ex);
        }
        // Hands the crash on to the handler that was the default before this one.
        defaultHandler.uncaughtException(t, e);
    }
}
