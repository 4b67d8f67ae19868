/*
 * A vertical LinearLayout that shows every item of a ThinkListAdapter at once, without recycling.
 * setAdapter links the adapter back to this list and drops the old children. It then asks the
 * adapter for each item, which binds it and sets its divider, records the item's position for
 * click callbacks, and adds the items in order.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThinkList extends LinearLayout {

    private ThinkListAdapter adapter;

    public ThinkList(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignore the height spec given by the parent, so that the list can measure
        // its own height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public ThinkListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ThinkListAdapter adapter) {
        this.adapter = adapter;
        this.adapter.parentList = this;
        // removeAllViewsInLayout does not request a layout by itself. addView below does, so the
        // empty case must call requestLayout explicitly for the emptied list to be measured again.
        removeAllViewsInLayout();
        int n = this.adapter.getCount();
        if (n <= 0) {
            requestLayout();
            return;
        }

        for (int i = 0; i < n; i++) {
            ThinkListItem itemView = this.adapter.getItem(i);
            // ThinkListBaseItem.onClick reads this position back to report which row was tapped.
            itemView.setPosition(i);
            addView(itemView, i);
        }
    }
}
