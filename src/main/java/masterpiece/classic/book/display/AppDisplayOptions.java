package masterpiece.classic.book.display;

import android.content.Context;

import masterpiece.classic.book.util.MainPrefs;

/**
 * The app's display options: night mode as stored in the settings; every chapter of this book has
 * a translation, a comment and an example, so each of their tabs shows.
 */
public final class AppDisplayOptions implements DisplayOptionsHolder.DisplayOptions {
    private final Context context;

    public AppDisplayOptions(Context context) {
        // The application context, since the options live in a static holder beyond any one
        // screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isNightMode() {
        // Read on each call, so a settings change shows without a new options object.
        return MainPrefs.isNightModeEnabled(context);
    }

    @Override
    public boolean isFullScreen() {
        // Full screen and auto scroll are fixed off.
        return false;
    }

    @Override
    public boolean isAutoScroll() {
        return false;
    }

    @Override
    public boolean showTranslation() {
        return true;
    }

    @Override
    public boolean showComment() {
        return true;
    }

    @Override
    public boolean showExample() {
        return true;
    }
}
