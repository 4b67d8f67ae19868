/*
 * Keeps ad state in the private SharedPreferences file "ad_config". It holds the disabled-vendor
 * list, last show times and show counts per vendor or placement, last show dates, the interstitial
 * show time and a test-ad flag. The disabled list is parsed once into a static set and reused
 * until setDisabledVendors clears it. Each read falls back to 0, null or false when the key is
 * absent. Each write commits synchronously and returns whether it succeeded.
 */
package com.welvelix.common.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.common.ad.AdResources;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdPreferences {
    /**
     * Every key lives in this one file, so the key prefixes below must stay distinct.
     */
    private static final String PREFERENCE_NAME = "ad_config";
    private static final String CONFIG_DISABLED_VENDORS_KEY = "disabled_vendor_list";
    private static final String USE_TEST_AD_KEY = "use_test_ad";

    /**
     * Per-vendor keys append the name to a prefix, so vendor "x" keeps its count under
     * "ad_show_times_x".
     */
    private static final String AD_LAST_SHOW_TIME_KEY_PREFIX = "ad_last_show_time_";
    private static final String AD_SHOW_TIMES_KEY_PREFIX = "ad_show_times_";
    private static final String AD_LAST_SHOW_DATE_KEY_PREFIX = "ad_last_show_date_";
    private static final String INTERSTITIAL_AD_LAST_SHOW_TIME_KEY = "interstitial_ad_last_show_time";
    // cache
    private static volatile Set<String> disabledVendors;

    /**
     * The stored list holds disabled vendors; a vendor is enabled when it is absent from it.
     */
    public static boolean isVendorEnabled(Context context, String vendor) {
        // Only the first call after a reset reads preferences; later calls use the cached set.
        if (disabledVendors == null) {
            synchronized (AdPreferences.class) {
                if (disabledVendors == null) {
                    Set<String> vendors = new HashSet<>();
                    String disabledVendorList = readString(context, CONFIG_DISABLED_VENDORS_KEY);
                    Log.i("AdConfigHost", "Get enabled vendor list from preference: " + disabledVendorList);
                    String[] disabledVendorNames;
                    // Three cases are handled. A missing or empty value brings in the default list
                    // from resources. The "EMPTY_ARRAY" marker means no vendor is disabled. Any
                    // other value is split on "|", so "a|b" gives the set {a, b}.
                    if (TextUtils.isEmpty(disabledVendorList)) {
                        disabledVendorNames = context.getResources().getStringArray(AdResources.ArrayResources.default_disabled_ad_vendors);
                        Log.i("AdConfigHost", "Get default vendors: " + TextUtils.join("|", disabledVendorNames));
                    } else if ("EMPTY_ARRAY".equals(disabledVendorList)) {
                        disabledVendorNames = null;
                        Log.i("AdConfigHost", "Vendor list from preference is empty");
                    } else {
                        // The bar is escaped because split takes a regular expression, where a
                        // bare "|" would be alternation.
                        disabledVendorNames = disabledVendorList.split("\\|");
                    }

                    if (disabledVendorNames != null) {
                        Collections.addAll(vendors, disabledVendorNames);
                    }
                    // The set is assigned only after it is filled, so readers of the volatile
                    // field never see it half built.
                    disabledVendors = vendors;
                }
            }
        }

        return !disabledVendors.contains(vendor);
    }

    /**
     * Null or empty input writes the "EMPTY_ARRAY" marker so it differs from never having been
     * set, which would bring back the defaults. The cached list is read again on next use.
     */
    public static void setDisabledVendors(Context context, String[] disabledVendors) {
        AdPreferences.disabledVendors = null;
        if (disabledVendors != null && disabledVendors.length > 0) {
            writeString(context, CONFIG_DISABLED_VENDORS_KEY, TextUtils.join("|", disabledVendors));
        } else {
            writeString(context, CONFIG_DISABLED_VENDORS_KEY, "EMPTY_ARRAY");
        }
    }

    public static long getLastShowTime(Context context, String vendor) {
        return readLong(context, AD_LAST_SHOW_TIME_KEY_PREFIX + vendor);
    }

    public static void setLastShowTime(Context context, String vendor, long time) {
        writeLong(context, AD_LAST_SHOW_TIME_KEY_PREFIX + vendor, time);
    }

    public static void setLastShowTimeForUnit(Context context, String vendor, ProviderEntity entity, long time) {
        // The unit key extends the plain key with "_" and the provider, so "p" with provider "u"
        // is stored as "ad_last_show_time_p_u".
        writeLong(context, AD_LAST_SHOW_TIME_KEY_PREFIX + vendor + "_" + entity.provider, time);
    }

    public static long getInterstitialLastShowTime(Context context) {
        return readLong(context, INTERSTITIAL_AD_LAST_SHOW_TIME_KEY);
    }

    public static void setInterstitialLastShowTime(Context context, long time) {
        writeLong(context, INTERSTITIAL_AD_LAST_SHOW_TIME_KEY, time);
    }

    public static int getShowTimes(Context context, String vendor) {
        String key = AD_SHOW_TIMES_KEY_PREFIX + vendor;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With no preferences available, the count reads as 0.
        if (sharedPreferences == null) {
            return 0;
        }
        return sharedPreferences.getInt(key, 0);
    }

    public static boolean setShowTimes(Context context, String vendor, int times) {
        String key = AD_SHOW_TIMES_KEY_PREFIX + vendor;
        Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putInt(key, times);
        // commit writes synchronously, and its success or failure is returned to the caller.
        return editor.commit();
    }

    public static String getLastShowDate(Context context, String vendor) {
        return readString(context, AD_LAST_SHOW_DATE_KEY_PREFIX + vendor);
    }

    public static boolean setLastShowDate(Context context, String vendor, String date) {
        return writeString(context, AD_LAST_SHOW_DATE_KEY_PREFIX + vendor, date);
    }

    /**
     * Yields 0 when the key was never written, so a never-shown entry has last show time 0.
     */
    private static long readLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return 0;
        }

        return sharedPreferences.getLong(key, 0);
    }

    private static boolean writeLong(Context context, String key, long value) {
        Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Yields null when the key is absent; isVendorEnabled treats that the same as an empty value.
     */
    private static String readString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }

        return sharedPreferences.getString(key, null);
    }

    private static boolean writeString(Context context, String key, String value) {
        Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Null only when no SharedPreferences is returned; each writer then returns false without
     * writing.
     */
    private static Editor getEditor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.edit();
    }

    public static boolean setTestAdEnabled(Context context, boolean isEnabled) {
        Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putBoolean(USE_TEST_AD_KEY, isEnabled);
        return editor.commit();
    }

    /**
     * Test ads are off unless setTestAdEnabled has stored true.
     */
    public static boolean isTestAdEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return false;
        }

        return sharedPreferences.getBoolean(USE_TEST_AD_KEY, false);
    }
}
