/*
 * A tab page fragment reads its tag and position from the arguments set by the pager adapter. Once
 * attached, it checks that the host is a ThemeActivity with a tab delegate, and it marks itself
 * selected when its tag matches the delegate's selected tag.
 */
package com.welvelix.common.ui.activity.tab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.activity.ThemeActivity;

public final class TabFragment extends Fragment {

    public String tag;
    public boolean selected = false;
    private int position;
    private ThemeActivity host;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so a fragment created without the adapter's
        // arguments bundle throws a NullPointerException here.
        this.tag = getArguments().getString("FragmentTag");
        this.position = getArguments().getInt("FragmentPosition");
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (!(activity instanceof ThemeActivity)) {
            throw new IllegalStateException("The hosting activity must be ThinkTabActivity!");
        } else {
            this.host = (ThemeActivity) activity;
            if (this.host.tabController == null) {
                throw new IllegalStateException("Call getTabActivityDelegate() only when getTabDescriptor returns valid value!");
            } else {
                TabActivityDelegate delegate = this.host.tabController;
                if (this.tag != null && this.tag.equals(delegate.selectedTag)) {
                    this.selected = true;
                }
            }
        }
    }
}
