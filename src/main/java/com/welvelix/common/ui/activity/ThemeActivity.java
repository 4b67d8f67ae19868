/*
 * Base activity that records the theme id set on it, removes the window title, locks non-tablets
 * to portrait and, when a tab controller is present, tidies tab views on start and saves the
 * selected tab. setTheme stores the id in themeResId before applying it, which subclasses read in
 * onCreate to swap themes. tabController is public and is not assigned here, so every tab step is
 * skipped while it stays null.
 */
package com.welvelix.common.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.activity.tab.TabActivityDelegate;
import com.welvelix.common.ui.activity.tab.TabFragment;
import com.welvelix.common.ui.view.IconTitleView;
import com.welvelix.common.util.DeviceUtils;

/**
 * 애플리케이션의 모든 액티비티가 엑세스하는 베이스 액티비티
 */
public abstract class ThemeActivity extends BaseActivity {

    protected int themeResId;

    public TabActivityDelegate tabController;

    private ActivityUtils delegate = new ActivityUtils();

    @Override
    public void setTheme(int resid) {
        themeResId = resid;
        super.setTheme(resid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content view is set, so it comes before
        // everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        try {
            // Tablets keep an unspecified orientation, other devices are locked to portrait
            if (DeviceUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                String tag = "ThemeActivityDelegate";
                String msg = "Just try catch that for Android 8.0, the activity with transparent background cannot set orientation.";
                Log.w(tag, msg);
                Log.w(tag, e);
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (tabController != null) {
            // Hides the divider on each tab that has both a fragment at that position and a custom
            // view; a custom view that is not an IconTitleView would throw ClassCastException.
            int count = tabController.tabLayout.getTabCount();
            for (int i = 0; i < count; i++) {
                TabFragment fragment = tabController.adapter.fragmentsByPosition.get(i);
                TabLayout.Tab tab = tabController.tabLayout.getTabAt(i);
                IconTitleView tabView = tab != null ? (IconTitleView) tab.getCustomView() : null;
                if (fragment != null && tabView != null) {
                    tabView.dividerView.setVisibility(View.GONE);
                }
            }

            // Mark the fragment of the tab with the selected tag as selected
            TabActivityDelegate.TabPagerAdapter adapter = tabController.adapter;
            TabFragment selectedTabFragment;
            // Linear scan for the first fragment whose tag equals selectedTag; with no tag or no
            // fragment map, nothing is marked.
            if (tabController.selectedTag == null || adapter.fragmentsByPosition == null) {
                selectedTabFragment = null;
            } else {
                selectedTabFragment = null;
                int n = adapter.fragmentsByPosition.size();
                for (int i = 0; i < n; i++) {
                    TabFragment fd = adapter.fragmentsByPosition.get(adapter.fragmentsByPosition.keyAt(i));
                    if (tabController.selectedTag.equals(fd.tag)) {
                        selectedTabFragment = fd;
                        break;
                    }
                }
            }
            // The flag is only set to true here, never cleared.
            if (selectedTabFragment != null && !selectedTabFragment.selected) {
                selectedTabFragment.selected = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (tabController != null) {
            // The tab state goes in before super so it lands in the same bundle the framework
            // saves.
            outState.putString("current_tab_tag", tabController.selectedTag);
            outState.putInt("current_tab_position", tabController.selectedPosition);
        }

        super.onSaveInstanceState(outState);
    }
}
