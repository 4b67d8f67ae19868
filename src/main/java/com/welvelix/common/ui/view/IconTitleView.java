/*
 * Pairs an icon image, a title text and a divider view inside a frame layout. The setters forward
 * straight to the icon and title views.
 */
package com.welvelix.common.ui.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * common used layout consists of a icon imageview and title textview.
 */
public final class IconTitleView extends FrameLayout {
    /**
     * The setters below dereference these public fields directly, so the fields must be assigned
     * before any setter is called.
     */
    public ImageView icon;
    public TextView title;
    public View dividerView;

    public void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    public void setIcon(int rId) {
        this.icon.setImageResource(rId);
    }

    /**
     * ImageView.setColorFilter(int) tints the icon using SRC_ATOP blending.
     */
    public void setIconColorFilter(int color) {
        this.icon.setColorFilter(color);
    }

    public void setTitleText(String titleText) {
        this.title.setText(titleText);
    }

    public void setTitleTextColor(int color) {
        this.title.setTextColor(color);
    }

    protected IconTitleView() {
        super(null);
    }
}
