package com.welvelix.common.theme;

import android.util.SparseArray;

/**
 * Maps the app's light and dark themes to the theme option the user picked; ThemedMvpActivity
 * swaps to the option's theme before it creates its views.
 */
public final class ThemeManager {
    /**
     * Volatile, so the double-checked creation in getInstance never publishes a partly built
     * manager.
     */
    private static volatile ThemeManager instance;

    /**
     * Off by default; every field here is public and set by callers, with no checks.
     */
    public boolean enabled = false;
    public int lightThemeId;
    public int darkThemeId;
    public ThemeIndexProvider themeIndexProvider;
    /**
     * Options keyed by int; defaultOption stays null until a caller sets it.
     */
    public SparseArray<ThemeOption> themeOptions = new SparseArray<>();
    public ThemeOption defaultOption;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public interface ThemeIndexProvider {
        int getThemeIndex();
    }

    public static final class ThemeOption {
        public int lightThemeId;
        public int darkThemeId;

        public ThemeOption(int lightThemeId, int darkThemeId) {
            this.lightThemeId = lightThemeId;
            this.darkThemeId = darkThemeId;
        }
    }
}
