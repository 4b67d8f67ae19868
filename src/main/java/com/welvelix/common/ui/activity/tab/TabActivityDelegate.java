/*
 * Holds the tab selection state and a pager adapter that turns a list of tab descriptors into page
 * fragments. The adapter creates each page by class name and passes the page's tag and position as
 * arguments, which TabFragment reads back in onCreate. It also keeps a position-indexed map of
 * live TabFragment pages, filled when a page is instantiated and cleared when it is destroyed.
 * TabFragment compares its own tag with selectedTag to decide whether it starts selected.
 */
package com.welvelix.common.ui.activity.tab;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ThLogger;

import java.util.List;

public final class TabActivityDelegate {

    private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("330E0D253C131F11061B1D1B021A02080E103A"));

    public String selectedTag;
    public int selectedPosition;
    public TabPagerAdapter adapter;
    public TabLayout tabLayout;

    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        public SparseArray<TabFragment> fragmentsByPosition;
        List<TabDescriptor> descriptors;
        private Context context;

        public TabPagerAdapter(Context context, FragmentManager fragmentManager, List<TabDescriptor> descriptors) {
            super(fragmentManager);
            this.context = context;
            this.descriptors = descriptors;
            this.fragmentsByPosition = new SparseArray<>();
        }

        @Override
        public final int getCount() {
            return this.descriptors.size();
        }

        @Override
        public final Fragment getItem(int position) {
            TabDescriptor descriptor = this.descriptors.get(position);

            Bundle args = new Bundle();
            args.putString("FragmentTag", descriptor.tag);
            args.putInt("FragmentPosition", position);

            return Fragment.instantiate(this.context, descriptor.fragmentClass.getName(), args);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super may hand back an already attached fragment instead of calling getItem, so
            // recording here catches both new and reattached pages; pages that are not TabFragment
            // are not tracked.
            Object result = super.instantiateItem(container, position);
            if (result instanceof TabFragment) {
                TabFragment fragment = (TabFragment) result;
                this.fragmentsByPosition.put(position, fragment);
            }

            return result;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before super tears the page down, so the map stops pointing at
            // a page that is being destroyed.
            this.fragmentsByPosition.remove(position);
            super.destroyItem(container, position, object);
        }

        final class TabDescriptor {
            String tag;
            Class<?> fragmentClass;
        }
    }
}
