/*
 * Typed getters and setters over one ProcessSafePreferences store named "main", each pair tied to
 * a single key with its own default. Every accessor takes a Context and passes it to the store
 * with the key, so callers never see the file or the key strings. Nothing is cached here; each
 * call reads or writes the store directly. Some flags have only a one-way setter that writes true,
 * and some keys are written here but never read.
 */
package masterpiece.classic.book.util;

import android.content.Context;

import com.welvelix.common.ProcessSafePreferences;


/**
 * The app's own settings and counters, kept in one preferences file.
 */
public final class MainPrefs {
    /**
     * Shared by every accessor below; the two methods of a pair must keep using the same key
     * string, or the getter would keep returning its default.
     */
    private static final ProcessSafePreferences prefs = new ProcessSafePreferences("main");

    public static int getFontSize(Context context) {
        // Default 1 when no size was ever saved; the meaning of the number is set by whoever reads
        // it.
        return prefs.getInt(context, "font_size", 1);
    }

    public static void setFontSize(Context context, int size) {
        prefs.putInt(context, "font_size", size);
    }

    public static int getCurrentDataVersionCode(Context context) {
        // 0 means no data version has been recorded yet.
        return prefs.getInt(context, "current_data_version_code", 0);
    }

    public static void setCurrentDataVersionCode(Context context, int versionCode) {
        prefs.putInt(context, "current_data_version_code", versionCode);
    }

    public static int getUserRandomNumber(Context context) {
        // -1 marks that no number has been assigned yet, which is how a caller can tell when to
        // generate and save one.
        return prefs.getInt(context, "user_random_number", -1);
    }

    public static void setUserRandomNumber(Context context, int number) {
        prefs.putInt(context, "user_random_number", number);
    }

    public static int getFreshInstallVersionCode(Context context) {
        // 0 when the install version was never recorded.
        return prefs.getInt(context, "fresh_install_version_code", 0);
    }

    public static void setFreshInstallVersionCode(Context context, int versionCode) {
        prefs.putInt(context, "fresh_install_version_code", versionCode);
    }

    /**
     * Write-only here: no getter for this key exists in this class.
     */
    public static void setLastVersionCode(Context context, int versionCode) {
        prefs.putInt(context, "last_version_code", versionCode);
    }

    public static void setVersionCodeDefault(Context context) {
        // Stores the running build's code from AppInfo.getVersionCode(), not a value from the
        // caller.
        prefs.putInt(context, "version_code", AppInfo.getVersionCode());
    }

    public static long getLaunchTimes(Context context) {
        // Stored as a long; 0 before the first launch is counted.
        return prefs.getLong(context, "launch_times", 0);
    }

    public static void setLaunchTimes(Context context, long times) {
        prefs.putLong(context, "launch_times", times);
    }

    public static long getOperationCountWhenShowRateDialog(Context context) {
        // The operation count saved when the rate dialog was last shown, 0 if it never was.
        return prefs.getLong(context, "operation_count_when_show_rate_dialog", 0);
    }

    public static void setOperationCountWhenShowRateDialog(Context context, long count) {
        prefs.putLong(context, "operation_count_when_show_rate_dialog", count);
    }

    public static long getOperationCountWhenShowBookshelf(Context context) {
        // The same kind of counter as above, kept separately for the bookshelf prompt.
        return prefs.getLong(context, "operation_count_when_show_bookshelf", 0);
    }

    public static void setOperationCountWhenShowBookshelf(Context context, long count) {
        prefs.putLong(context, "operation_count_when_show_bookshelf", count);
    }

    public static long getInstallTime(Context context) {
        // 0 when no install time was ever saved.
        return prefs.getLong(context, "install_time", 0);
    }

    public static void setInstallTime(Context context, long time) {
        prefs.putLong(context, "install_time", time);
    }

    public static long getLastReadMenuId(Context context) {
        // -1 means no menu has been read yet; real ids are assumed to be different from -1.
        return prefs.getLong(context, "last_read_menu_id", -1);
    }

    public static void setLastReadMenuId(Context context, long id) {
        prefs.putLong(context, "last_read_menu_id", id);
    }

    public static String getFakeRegion(Context context) {
        // Read without a default, so the value for an unset key is whatever
        // ProcessSafePreferences.getString returns for a missing entry.
        return prefs.getString(context, "fake_region");
    }

    public static void setFakeRegion(Context context, String region) {
        prefs.putString(context, "fake_region", region);
    }

    public static boolean isSongtiEnabled(Context context) {
        // Defaults to true, unlike the other flags here, so the font is on until it is turned off.
        return prefs.getBoolean(context, "songti_enabled", true);
    }

    public static void setSongtiEnabled(Context context, boolean enabled) {
        prefs.putBoolean(context, "songti_enabled", enabled);
    }

    public static boolean isNightModeEnabled(Context context) {
        return prefs.getBoolean(context, "night_mode_enabled", false);
    }

    public static void setNightModeEnabled(Context context, boolean enabled) {
        prefs.putBoolean(context, "night_mode_enabled", enabled);
    }

    public static boolean isRateNeverShow(Context context) {
        return prefs.getBoolean(context, "rate_never_show", false);
    }

    /**
     * One-way: writes true only, and this class offers no call that sets it back to false.
     */
    public static void setRateNeverShow(Context context) {
        prefs.putBoolean(context, "rate_never_show", true);
    }

    public static boolean isBookshelfRecommendationNeverShow(Context context) {
        // No setter for this key exists in this class; it reads false until something else writes
        // it.
        return prefs.getBoolean(context, "bookshelf_recommendation_never_show", false);
    }

    public static boolean hasClickedBookshelf(Context context) {
        return prefs.getBoolean(context, "has_clicked_bookshelf", false);
    }

    /**
     * One-way, like setRateNeverShow.
     */
    public static void setHasClickedBookshelf(Context context) {
        prefs.putBoolean(context, "has_clicked_bookshelf", true);
    }

    public static boolean isDebugEnabled(Context context) {
        return prefs.getBoolean(context, "debug_enabled", false);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        prefs.putBoolean(context, "debug_enabled", enabled);
    }

    public static boolean isDeveloperDoorOpened(Context context) {
        return prefs.getBoolean(context, "developer_door_opened", false);
    }

    /**
     * One-way: once opened it stays opened as far as this class is concerned.
     */
    public static void setDeveloperDoorOpened(Context context) {
        prefs.putBoolean(context, "developer_door_opened", true);
    }

    public static boolean isAlwaysShowAds(Context context) {
        // Ad debugging flag, false unless it has been turned on.
        return prefs.getBoolean(context, "always_show_ads", false);
    }

    public static void setAlwaysShowAds(Context context, boolean enabled) {
        prefs.putBoolean(context, "always_show_ads", enabled);
    }

    public static boolean isShowToastWhenShowAd(Context context) {
        return prefs.getBoolean(context, "show_toast_when_show_ad", false);
    }

    public static void setShowToastWhenShowAd(Context context, boolean enabled) {
        prefs.putBoolean(context, "show_toast_when_show_ad", enabled);
    }
}
