/*
 * The root of every list row: a vertical LinearLayout that inflates its subclass's layout in the
 * constructor and can append a thin divider below it. getLayout is called from this constructor,
 * before the subclass's field initializers have run, so it must not depend on subclass fields.
 * ThinkList.setAdapter sets the stored position.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * <p>The most base class of ThinkList item.</p>
 */
public abstract class ThinkListItem extends LinearLayout {
    /**
     * The divider is created on the first show and reused afterwards, so repeated calls never add
     * a second one.
     */
    private View divider;
    private int position;

    public ThinkListItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            if (divider == null) {
                divider = new View(getContext());

                Resources res = getResources();
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_list_divider));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.th_list_item_divider_height));
                int marginHorizontal = res.getDimensionPixelSize(R.dimen.th_list_item_margin_horizontal);

                // The same horizontal margin is applied on both sides, so the divider is inset
                // from the row's edges.
                layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);
                divider.setLayoutParams(layoutParams);

                // The divider is appended after the inflated content, so it sits at the bottom of
                // the row.
                addView(divider);
            }

            divider.setVisibility(View.VISIBLE);
        } else {
            if (divider != null) {
                // GONE is used instead of INVISIBLE so a hidden divider takes up no height.
                divider.setVisibility(View.GONE);
            }
        }
        requestLayout();
        invalidate();
    }

    protected abstract int getLayout();

    /**
     * ThinkListAdapter.getItem calls this each time it hands the item to the list, so
     * implementations must tolerate repeated calls.
     */
    protected abstract void onBind();

    void setPosition(int position) {
        this.position = position;
    }

    int getPosition() {
        return position;
    }
}
