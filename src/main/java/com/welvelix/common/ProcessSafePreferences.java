/*
 * Wraps one named SharedPreferences file with typed getters and committing setters, each taking
 * the Context used to open it. Every access first runs the process check, which compares the
 * current process name (looked up once, then cached) with targetProcess and logs an error with a
 * stack trace on mismatch; the check never blocks the access. Getters fall back to null or the
 * caller's default, and setters return false, when no preferences object is returned.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvelix.common.util.DeviceUtils;

/**
 * <p>
 * ProcessSafePreference wraps preferences reading/writing and logs an error
 * when it happens outside the target process.
 * </p>
 */
public final class ProcessSafePreferences {

    /**
     * It will log an error if the reading/writing happened in a process other
     * than this one.
     */
    private String targetProcess = null;

    /**
     * A string cache of current process name.
     */
    private String currentProcess = null;

    /**
     * The preference name for this preference.
     */
    private String prefsName;

    /**
     * Construction of ProcessSafePreference.
     *
     * @param prefsName is the disk file name of the target file.
     */
    public ProcessSafePreferences(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * The check is skipped entirely while targetProcess is null; otherwise the process name is
     * fetched only on the first call and reused afterwards.
     */
    private void checkProcess(Context context) {
        if (targetProcess != null) {
            if (currentProcess == null) {
                currentProcess = DeviceUtils.getProcessName(context);
            }

            if (!targetProcess.equals(currentProcess)) {
                // The Exception is created only to put the caller's stack trace into the log; it
                // is never thrown.
                Log.e("ConfigProxy", "Not target process!"
                        + " CurrentProcess: " + currentProcess
                        + ", Target: " + targetProcess
                        + Log.getStackTraceString(new Exception()));
            }
        }
    }

    public final String getString(Context context, String key) {
        checkProcess(context);

        // Nothing is held between calls; the Context passed in opens the file under prefsName in
        // MODE_PRIVATE each time.
        SharedPreferences prefs = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == prefs) {
            return null;
        }
        // A missing key yields null.
        return prefs.getString(key, null);
    }

    public final boolean putString(Context context, String key, String value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (null == editor) {
            return false;
        }

        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, and that becomes
        // the method's result.
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String key, boolean defValue) {
        checkProcess(context);

        SharedPreferences prefs = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == prefs) {
            return defValue;
        }
        // A missing key returns defValue; a key stored with another type makes SharedPreferences
        // throw ClassCastException.
        return prefs.getBoolean(key, defValue);
    }

    public final boolean putBoolean(Context context, String key, boolean value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (null == editor) {
            return false;
        }

        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final long getLong(Context context, String key, long defValue) {
        checkProcess(context);

        SharedPreferences prefs = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == prefs) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    public final boolean putLong(Context context, String key, long value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (null == editor) {
            return false;
        }

        editor.putLong(key, value);
        return editor.commit();
    }

    public final int getInt(Context context, String key, int defValue) {
        checkProcess(context);

        SharedPreferences prefs = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == prefs) {
            return defValue;
        }
        return prefs.getInt(key, defValue);
    }

    public final boolean putInt(Context context, String key, int value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (null == editor) {
            return false;
        }

        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Shared by all setters; it returns null when no preferences object is available, so callers
     * can report false.
     */
    private SharedPreferences.Editor getEditor(Context context) {
        checkProcess(context);

        SharedPreferences prefs = context
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (null == prefs) {
            return null;
        }
        return prefs.edit();
    }
}
