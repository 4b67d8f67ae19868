/*
 * RecyclerView that keeps an optional empty view's visibility in step with its adapter, can size
 * grid columns to its width, and can stop taking touches. An AdapterDataObserver registered by
 * setAdapter calls updateEmptyView on content changes, and setAdapter, setVisibility and
 * bindEmptyView also call it directly. After setAutoFitGridLayoutColumnWidth has been called,
 * onMeasure recomputes the GridLayoutManager span count after each measure.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 封装RecyclerView实现，在其基础上提供自动填充GridLayout的能力，
 * 以及自定义EmptyView等功能
 */
public class ThinkRecyclerView extends RecyclerView {

    /**
     * Only whole changes, inserts and removals are observed, which are the callbacks that can
     * change the item count.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public final void onChanged() {
            updateEmptyView();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private View emptyView;
    private EmptyCondition emptyCondition;
    private boolean autoFit;
    private int columnWidth;
    private boolean interactive = true;  // 设置是否接受用户的交互事件

    public ThinkRecyclerView(Context context) {
        super(context);
        initView(context, null);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        autoFit = false;
        // A touch cannot be split across two children, so one gesture goes to a single item.
        setMotionEventSplittingEnabled(false);
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Reads the framework android:columnWidth attribute, -1 when unset; it is stored but
            // used only once autoFit is set.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        } else {
            columnWidth = -1;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // autoFit starts false and setAutoFitGridLayoutColumnWidth sets it, so span fitting runs
        // only for a width set there.
        if (autoFit && columnWidth > 0) {
            // Example: 1080 px wide with 300 px columns gives 3 spans, and a view narrower than
            // one column still gets 1. The layout manager must be a GridLayoutManager, or the cast
            // throws.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
        }
    }

    /**
     * 检查adapter中item数量和自定义空视图的条件，以控制空视图的显示或隐藏
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (emptyCondition != null) {
                // A custom condition takes priority over the item count, and with no adapter at
                // all the empty view is hidden.
                emptyView.setVisibility(emptyCondition.isEmpty() ? VISIBLE : GONE);
            } else if (getAdapter() != null) {
                emptyView.setVisibility((getAdapter().getItemCount() > 0) ? GONE : VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Detaching the observer from the old adapter stops that adapter's changes from
            // driving the empty view after the swap.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyView();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Hiding the list also hides the empty view; showing the list recomputes the empty view's
        // state.
        if (emptyView != null && (visibility == GONE || visibility == INVISIBLE)) {
            emptyView.setVisibility(GONE);
        } else {
            updateEmptyView();
        }
    }

    /**
     * @param emptyView 空视图
     */
    public void setEmptyView(View emptyView) {
        // Clears any earlier EmptyCondition, so emptiness falls back to the adapter's item count.
        bindEmptyView(emptyView, null);
    }

    public final void bindEmptyView(View emptyView, EmptyCondition emptyCondition) {
        this.emptyCondition = emptyCondition;
        this.emptyView = emptyView;

        updateEmptyView();
    }

    public void setAutoFitGridLayoutColumnWidth(int width) {
        this.autoFit = true;
        // Takes effect on the next measure pass; no layout is requested here.
        this.columnWidth = width;
    }

    public void setIsInteractive(boolean isInteractive) {
        interactive = isInteractive;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When not interactive, every touch is reported as consumed without reaching the list or
        // its items.
        return !interactive || super.dispatchTouchEvent(ev);
    }

    public interface EmptyCondition {
        /**
         * 当列表视图为空条件的回调
         */
        boolean isEmpty();
    }
}
