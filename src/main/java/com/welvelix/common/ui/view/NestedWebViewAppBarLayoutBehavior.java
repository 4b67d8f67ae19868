/*
 * AppBarLayout behavior that, before the app bar handles a nested pre-scroll from a
 * NestedScrollWebView, tells that web view whether its top has reached the bottom of the app bar's
 * header. The header is found once, as a Toolbar inside the AppBarLayout or else its first child,
 * and cached in mHeaderView. Screen positions of the header and the web view are compared on every
 * such scroll. Scrolls from other targets go straight to the default behavior.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NestedWebViewAppBarLayoutBehavior extends AppBarLayout.Behavior {

    private View mHeaderView;

    public NestedWebViewAppBarLayoutBehavior() {
    }

    public NestedWebViewAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (target instanceof NestedScrollWebView) {
            // target 为嵌套的 NestedScrollWebView
            if (mHeaderView == null) {
                // 外层AppbarLayout的头Toolbar
                mHeaderView = findToolbar(child);
                if (mHeaderView == null) {
                    if (child.getChildCount() > 0) {
                        mHeaderView = child.getChildAt(0);
                    }
                    // An empty AppBarLayout ends the call here, before the default handling below.
                    if (mHeaderView == null) {
                        return;
                    }
                }
            }

            // 获取 Toolbar y 坐标
            int[] headerLocation = new int[2];
            mHeaderView.getLocationOnScreen(headerLocation);

            // 获取 target 坐标
            int[] targetLocation = new int[2];
            target.getLocationOnScreen(targetLocation);

            // 头Toolbar 底部的 Y 坐标
            int headerBottom = headerLocation[1] + mHeaderView.getHeight();

            int[] child_location = new int[2];
            int target_location = targetLocation[1];
            child.getLocationOnScreen(child_location);

            NestedScrollWebView nestedScrollWebView = (NestedScrollWebView) target;
            // Example: a header top at screen y 100 with height 56 gives headerBottom 156, so a
            // web view top at 150 counts as reached and one at 160 does not.
            if (target_location <= headerBottom) {
                // target 顶部已到达 Toolbar 底部
                nestedScrollWebView.updateEdgeState(true, dy);
            } else {
                nestedScrollWebView.updateEdgeState(false, dy);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

    }

    /**
     * Walks the children in order depth-first: a direct Toolbar child is returned, otherwise the
     * walk descends into a child ViewGroup and returns what that search yields.
     */
    private Toolbar findToolbar(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
            if (child instanceof ViewGroup) {
                return findToolbar((ViewGroup) child);
            }
        }
        return null;
    }
}
