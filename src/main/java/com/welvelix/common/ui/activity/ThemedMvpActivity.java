/*
 * Swaps the activity's theme for the one the theme manager currently selects, before any base
 * onCreate runs. Anything changes only when the manager is enabled and the recorded theme equals
 * the manager's light or dark id; the matching variant of the selected option is used, falling
 * back to the default option's variant, and the theme stays as is when neither id is positive.
 */
package com.welvelix.common.ui.activity;

import android.os.Bundle;

import com.welvelix.common.theme.ThemeManager;
import com.welvelix.common.ui.mvp.presenter.Presenter;
import com.welvelix.common.ui.mvp.view.MvpActivity;

/**
 * 主题MVP活动
 *
 * @param <P> presenter type
 */
public abstract class ThemedMvpActivity<P extends Presenter> extends MvpActivity<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeManager themeManager = ThemeManager.getInstance();

        if (themeManager.enabled) {
            // Only replace themes that are managed by the theme manager
            if (themeResId == themeManager.lightThemeId || themeResId == themeManager.darkThemeId) {
                ThemeManager.ThemeIndexProvider indexProvider = themeManager.themeIndexProvider;
                // No index provider means index 0; an index with no option falls back to
                // defaultOption.
                int themeIndex = indexProvider != null ? indexProvider.getThemeIndex() : 0;
                ThemeManager.ThemeOption themeOption = themeManager.themeOptions.get(themeIndex);
                if (themeOption == null) {
                    themeOption = themeManager.defaultOption;
                }
                if (themeOption != null) {
                    boolean isDark = false;
                    // Dark is decided by which manager id was recorded, e.g. themeResId equal to
                    // darkThemeId with option.darkThemeId 0 and defaultOption.darkThemeId 0 leaves
                    // the theme unchanged.
                    if (themeResId == themeManager.darkThemeId) {
                        isDark = true;
                    }
                    if (isDark) {
                        if (themeOption.darkThemeId > 0) {
                            setTheme(themeOption.darkThemeId);
                        } else {
                            ThemeManager.ThemeOption defaultOption = themeManager.defaultOption;
                            if (defaultOption != null && defaultOption.darkThemeId > 0) {
                                setTheme(defaultOption.darkThemeId);
                            }
                        }
                    } else {
                        if (themeOption.lightThemeId > 0) {
                            setTheme(themeOption.lightThemeId);
                        } else {
                            ThemeManager.ThemeOption defaultOption = themeManager.defaultOption;
                            if (defaultOption != null && defaultOption.lightThemeId > 0) {
                                setTheme(defaultOption.lightThemeId);
                            }
                        }
                    }
                }
            }
        }

        // super.onCreate runs after setTheme so the base activities start with the swapped theme.
        super.onCreate(savedInstanceState);
    }
}
