/*
 * Process-wide singleton that applies the reading font and text sizes to TextViews from stored
 * preferences. It also stores the songti-font and night-mode choices, posting a change event or
 * switching AppCompat's default night mode.
 */
package masterpiece.classic.book.display;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.greenrobot.eventbus.EventBus;

import masterpiece.classic.book.model.DisplayChangedEvent;
import masterpiece.classic.book.util.MainPrefs;

public class DisplaySettings {
    private static DisplaySettings instance;
    private Context appContext;

    public Typeface typeface;
    /**
     * Each array holds five sp sizes, indexed by the id passed to applyTextSize; any id outside
     * 0–4 throws ArrayIndexOutOfBoundsException.
     */
    private int[] sizesSmall = new int[] {22, 16, 16, 12, 10};
    private int[] sizesMedium = new int[] {28, 18, 22, 14, 12};
    private int[] sizesLarge = new int[] {34, 24, 28, 20, 18};

    /**
     * Keeps the application context rather than the caller's, and loads "font.ttf" from assets
     * once for the whole process.
     */
    private DisplaySettings(Context context) {
        appContext = context.getApplicationContext();
        typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static DisplaySettings getInstance(Context context) {
        if (instance == null) {
            synchronized (DisplaySettings.class) {
                if (instance == null) {
                    instance = new DisplaySettings(context);
                }
            }
        }

        return instance;
    }

    public final void applyTypeface(TextView textView) {
        // When the songti flag is off, the view keeps its current typeface; it is not reset.
        if (MainPrefs.isSongtiEnabled(textView.getContext())) {
            textView.setTypeface(typeface);
        }
    }

    public final void applyTextSize(TextView textView, int id) {
        int fontSize = MainPrefs.getFontSize(textView.getContext());

        // 0: small, 1: medium, anything else: large
        float size = fontSize == 0
                ? sizesSmall[id] : fontSize == 1
                ? sizesMedium[id] : sizesLarge[id];

        // For example, fontSize 1 with id 2 picks sizesMedium[2], which is 22sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public final void setSongtiEnabledAndNotify(boolean enabled) {
        // Stores the songti font flag, then posts an event so subscribers redraw.
        MainPrefs.setSongtiEnabled(appContext, enabled);
        EventBus.getDefault().post(new DisplayChangedEvent());
    }

    public final void setNightModeApplied(boolean isNight) {
        MainPrefs.setNightModeEnabled(appContext, isNight);
        // 2 switches the default night mode on, 1 switches it off
        if (isNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
