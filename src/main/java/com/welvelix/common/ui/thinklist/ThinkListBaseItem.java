/*
 * Base class for list rows that can react to taps and carry an optional icon and comment. The
 * constructor looks up the shared icon, comment, red-dot and remark views in the layout that the
 * parent constructor inflated. When isClickEnabled allows, onBind makes the whole row its own
 * click listener and gives it a ripple background. onClick then reports the row's position and id
 * to the registered OnItemClickListener.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class ThinkListBaseItem extends ThinkListItem
        implements View.OnClickListener {

    protected ImageView iconView;
    protected TextView commentView;

    protected View redDotView;
    protected AppCompatTextView remarkView;

    public ThinkListBaseItem(Context context, int id) {
        super(context);
        // onClick passes this id as the third argument to the listener.
        setId(id);

        iconView = findViewById(R.id.iv_list_item_icon);
        commentView = findViewById(R.id.th_tv_list_item_comment);

        redDotView = findViewById(R.id.v_red_dot);
        remarkView = findViewById(R.id.tv_remark);
    }

    protected boolean isClickEnabled() {
        return true;
    }

    @Override
    protected void onBind() {
        // Subclasses that return false get neither the listener nor the ripple. Nothing here
        // removes them if an earlier bind had already attached them.
        if (isClickEnabled()) {
            setOnClickListener(this);
            setBackgroundResource(R.drawable.th_bg_ripple_select);
        }
    }

    protected OnItemClickListener itemClickListener = null;

    public void setThinkItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself are forwarded. A subclass that registers this object as
        // the listener for a child view must override onClick, as ToggleItem does.
        if (v == this) {
            if (itemClickListener != null) {

                itemClickListener.onThinkItemClick(v, getPosition(), getId());
            }
        }
    }

    public interface OnItemClickListener {
        void onThinkItemClick(View itemView, int pos, int id);
    }

    /**
     * This makes the comment visible, and nothing in this class hides it again.
     */
    public void setComment(CharSequence comment) {
        commentView.setText(comment);
        commentView.setVisibility(View.VISIBLE);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setIconColorFilter(int color) {
        iconView.setColorFilter(color);
    }
}
