/*
 * Static helpers that query Android system services and configuration for device and app state:
 * connectivity, installed packages, layout direction, country, process name, screen state, version
 * info and screen size. Each call reads the Context passed in. Only getProcessName and isTablet
 * keep results, in static fields, for later calls within the same process. Several methods fall
 * back to a fixed default on API levels or devices where the needed service or call is absent.
 */
package com.welvelix.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.welvelix.common.ThLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public final class DeviceUtils {
    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("26010B16300E12321B06082C"));
    /**
     * A lookup that ends with null is retried on the next call, while any non-null result, even an
     * empty one, is returned from then on.
     */
    private static String cachedProcessName;
    /**
     * 0 means not yet computed, 1 a non-tablet screen and 2 a large or extra-large one.
     */
    private static int cachedScreenType = 0;

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 50 milliseconds; with no vibrator service the call does nothing.
            vibrator.vibrate(50);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        Context appContext = context.getApplicationContext();
        PackageManager myPackageManager = appContext.getPackageManager();
        if (myPackageManager == null) {
            return false;
        }
        try {
            // Looking up the package with no flags only tests that it exists;
            // NameNotFoundException means it is absent.
            myPackageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return false;
    }

    public static boolean isRtlLayout(Context context) {
        // Layout direction exists only from API 17, so older devices always report left-to-right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountryCode(Context context) {
        Context appContext = context.getApplicationContext();
        String countryCode = null;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso;
        // The network country is used only when both the SIM and network country codes are
        // non-empty. Otherwise the default locale's country is returned, e.g. a device with no SIM
        // and locale en_US gives "US".
        if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getSimCountryIso())
                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
            countryCode = networkCountryIso.toUpperCase();
        }

        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static void setStatusBarColor(Window window, int color) {
        boolean isAboveApi21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Below API 21 the window has no setStatusBarColor, so nothing changes.
        if (isAboveApi21) {
            window.setStatusBarColor(color);
        }
    }

    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        // Read /proc/{pid}/cmdline first, fall back to the running process list
        String processName = null;
        BufferedReader cmdlineReader = null;
        try {
            int processId = android.os.Process.myPid();
            // ISO-8859-1 maps each byte to one char. The loop stops at the first NUL or at end of
            // file, so only the first NUL-separated cmdline field, the process name, is kept.
            cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + processId + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder builder = new StringBuilder();
            while ((c = cmdlineReader.read()) > 0) {
                builder.append((char) c);
            }
            processName = builder.toString();
        } catch (IOException e) {
            logger.error(e);
        } finally {
            IoUtils.closeQuietly(cmdlineReader);
        }

        // Reached when reading failed or gave an empty name; the pid match may also find nothing,
        // leaving the name null or empty.
        if (TextUtils.isEmpty(processName)) {
            logger.warn("Fail to get process name by /proc/{pid}/cmdline, fallback to list all process mode!");

            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
                if (appProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo info : appProcessInfoList) {
                        if (info.pid == myPid) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            }
        }

        cachedProcessName = processName;
        return cachedProcessName;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            logger.info("PowerManager is null, return true as default");
            return true;
        }

        // isInteractive exists only from API 20, so older devices use the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            //noinspection deprecation
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    public static AppVersionInfo getAppVersionInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
        }

        // Null when the package is not installed; otherwise only the version code and name are
        // copied.
        if (info == null) {
            return null;
        }

        AppVersionInfo result = new AppVersionInfo();
        result.versionCode = info.versionCode;
        result.versionName = info.versionName;

        return result;
    }

    public static boolean isTablet(Context context) {
        // Computed once and cached, so a later configuration change does not alter the result.
        if (cachedScreenType == 0) {
            // Masking keeps only the screen size bits of screenLayout.
            int screenSize = (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK);

            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    cachedScreenType = 2;
                    break;
                default:
                    cachedScreenType = 1;
                    break;
            }
        }

        return cachedScreenType == 2;
    }

    /**
     * Holds the version code and name that getAppVersionInfo copies from PackageInfo.
     */
    public static final class AppVersionInfo {
        public int versionCode;
        public String versionName;
    }
}
