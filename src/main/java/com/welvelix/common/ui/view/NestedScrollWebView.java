/*
 * Reports vertical drags on a WebView to a nested-scrolling parent through
 * NestedScrollingChildHelper. A down event starts a nested scroll. Each move first offers its
 * delta to the parent as a pre-scroll, then reports the remainder as unconsumed scroll, unless the
 * edge state is FLAG_SCROLL_PARENT. updateEdgeState, called from elsewhere in the package, sets
 * whether the parent may scroll and which edge case applies. While parent scrolling is not
 * allowed, move events are swallowed before they reach the WebView. The NestedScrollingChild
 * methods all delegate to the helper, which the constructor creates before anything else uses it.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public final class NestedScrollWebView extends ThWebView implements NestedScrollingChild {

    /**
     * Edge-state values held in edgeState and chosen by updateEdgeState.
     */
    private static final int FLAG_NONE = 0;

    private static final int FLAG_STOP_SCROLL = 1;

    private static final int FLAG_SCROLL_PARENT = 2;

    /**
     * Y of the last handled touch in view coordinates, shifted by window offsets so that the next
     * delta is measured in the same frame.
     */
    private int lastTouchY;

    /**
     * Written only by updateEdgeState. It starts false, so move events are consumed in
     * onTouchEvent until updateEdgeState passes true.
     */
    private boolean allowParentScroll;

    private int edgeState;

    private NestedScrollingChildHelper childHelper;

    /**
     * Reused [x, y] output that receives how much the parent consumed in a pre-scroll.
     */
    private int[] consumedOffset;

    /**
     * Reused [x, y] output that receives how far the view moved in the window during a dispatch.
     */
    private int[] offset;

    /**
     * Never assigned in this final class, so it stays 0.
     */
    private int touchSlop;

    /**
     * Set only by an intercepted ACTION_DOWN and cleared on up or cancel. It gates the
     * unconsumed-scroll dispatch in onTouchEvent.
     */
    private boolean dragging;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Tracks the gesture at the intercept stage so nested scrolling starts even when a child
        // handles the touch. The return value is always the superclass decision.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = (int) ev.getY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                dragging = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) ev.getY();
                // Since touchSlop is 0, any move of at least one pixel updates lastTouchY.
                if (Math.abs(y - lastTouchY) > touchSlop) {
                    lastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                stopNestedScroll();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                stopNestedScroll();
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = (int) event.getY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int y = (int) event.getY();
                // A positive dy means the finger moved up. For example, going from 500 to 480
                // gives dy = 20.
                int dy = lastTouchY - y;
                if (dispatchNestedPreScroll(0, dy, consumedOffset, offset)) {
                    // Only the part the parent did not take is left. In the example, if the parent
                    // consumed 8, then 12 remains.
                    dy -= consumedOffset[1];
                }

                if (dragging) {
                    // Subtracting the window offset keeps the next delta from counting the
                    // parent's own movement of this view as finger movement.
                    lastTouchY = y - offset[1];

                    if (dispatchNestedScroll(0, 0, 0,
                            edgeState == FLAG_SCROLL_PARENT ? 0 : dy, offset)) {
                        lastTouchY -= offset[1];
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                stopNestedScroll();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragging = false;
                stopNestedScroll();
                break;
            }
        }

        // Returning true without calling super stops the WebView from scrolling itself on this
        // move. Down, up and cancel events still reach super.
        if (action == MotionEvent.ACTION_MOVE && !allowParentScroll) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cases, with onTop meaning scrollY is 0. At scrollY 0 with dy -3, the state is STOP. At
     * scrollY 0 with parent scrolling allowed and dy 5, it is SCROLL_PARENT. At scrollY 120 with
     * parent scrolling allowed and dy -3, it is SCROLL_PARENT. At scrollY 120 with dy 5, it is
     * NONE.
     */
    final void updateEdgeState(boolean allowParentScroll, int dy) {
        this.allowParentScroll = allowParentScroll;
        boolean onTop = getScrollY() == 0;
        boolean isScrollDown = dy > 0;

        if (onTop && (!allowParentScroll || !isScrollDown)) {
            edgeState = FLAG_STOP_SCROLL;
        } else if (allowParentScroll && ((isScrollDown && onTop) || !isScrollDown)) {
            edgeState = FLAG_SCROLL_PARENT;
        } else {
            edgeState = FLAG_NONE;
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Type 0 is the touch type, so this scroll is tracked separately from non-touch (fling)
        // nested scrolls.
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper must exist before setNestedScrollingEnabled, which delegates to it. The two
        // offset arrays must exist before the first touch event.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        consumedOffset = new int[2];
        offset = new int[2];
    }
}
