/*
 * Static helpers for app identity and feedback: fixed version values, a dev-mode flag that always
 * returns false, region lookup, and a feedback email launcher.
 */
package masterpiece.classic.book.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppInfo {
    private static final ThLogger logger = ThLogger.forTag("MPUtils");

    public static boolean isDevMode() {
        return false;
    }

    public static String getVersionName() {
        return "1.0.5";
    }

    public static int getVersionCode() {
        return 6;
    }

    /**
     * A non-empty override stored in MainPrefs wins, and an empty string counts as no override;
     * otherwise the device country code is used.
     */
    public static String getRegion(Context context) {
        if (!TextUtils.isEmpty(MainPrefs.getFakeRegion(context))) {
            return MainPrefs.getFakeRegion(context);
        } else {
            return DeviceUtils.getCountryCode(context);
        }
    }

    public static void sendFeedbackEmail(Context context) {
        // The subject takes the form "[app name][version][timestamp]". Locale.US keeps the
        // timestamp digits ASCII whatever the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
        final String time = sdf.format(new Date());

        final String subject = "[" + context.getString(R.string.internal_app_name) + "][" + getVersionName() + "][" + time + "]";
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle mailto links.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.title_send_email)));
    }
}
