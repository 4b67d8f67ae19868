/*
 * Lets the app override its locale through the static overrideLocale field, where null means
 * following the system default. getLocale reports the effective locale, and applyLocale writes the
 * override into a context's resources in place. wrapContext returns a context carrying the
 * override from API 24 on.
 */
package com.welvelix.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleUtils {
    public static Locale overrideLocale;

    public static Locale getLocale() {
        if (overrideLocale != null) {
            return overrideLocale;
        } else {
            return Locale.getDefault();
        }
    }

    public static void applyLocale(Context context) {
        if (overrideLocale == null) {
            return;
        }

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLocale exists from API 17; older versions assign the public locale field instead.
            config.setLocale(overrideLocale);
        } else {
            // noinspection deprecation
            config.locale = overrideLocale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Context wrapContext(Context context) {
        if (overrideLocale == null) {
            return context;
        }

        // createLocaleContext uses LocaleList, which exists from API 24, so older versions get the
        // original context back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context);
        } else {
            return context;
        }
    }

    private static Context createLocaleContext(Context context) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(overrideLocale);
        config.setLocales(new LocaleList(overrideLocale));
        return context.createConfigurationContext(config);
    }
}
