/*
 * Shows a clickable row with a title and an optional value text, big icon and remark image. The
 * views are looked up once in the constructor, after the base constructor has inflated the layout.
 * The setters write straight into those views, so they take effect at once, even before binding.
 * The value, big icon and remark image become visible only when set. The title is also kept in a
 * field so onBind can reapply it.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

public final class TextOperationItem extends ThinkListBaseItem {
    private String title;

    private TextView titleView;
    private TextView valueView;
    private ImageView bigIconView;
    private ImageView remarkImageView;

    public TextOperationItem(Context context, int id, String title) {
        super(context, id);
        this.title = title;

        // findViewById works here because ThinkListItem's constructor has already inflated
        // getLayout() into this view.
        titleView = findViewById(R.id.th_tv_list_item_text);
        valueView = findViewById(R.id.th_tv_list_item_value);
        bigIconView = findViewById(R.id.iv_list_item_big_icon);
        remarkImageView = findViewById(R.id.iv_remark);

    }

    @Override
    protected int getLayout() {
        return R.layout.th_thinklist_item_view_text_operation;
    }

    @Override
    protected void onBind() {
        super.onBind();

        titleView.setText(title);
    }

    /**
     * This updates both the stored title and the view, so a later onBind shows the same text.
     */
    public final void setTitleText(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    public final void setValue(CharSequence value) {
        // Once shown, the value stays visible, since nothing here hides it again.
        valueView.setText(value);
        valueView.setVisibility(View.VISIBLE);
    }

    public final void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }

    public final void setBigIcon(int iconRes) {
        bigIconView.setImageResource(iconRes);
        bigIconView.setVisibility(View.VISIBLE);
    }

    public final void setBigIcon(Drawable drawable) {
        bigIconView.setImageDrawable(drawable);
        bigIconView.setVisibility(View.VISIBLE);
    }

    /**
     * This only tints the big icon; it does not make it visible. Only setBigIcon shows it.
     */
    public final void setBigIconFilter(int color) {
        bigIconView.setColorFilter(color);
    }

    public final void setRemarkImageView(@DrawableRes int remarkImageRes) {
        remarkImageView.setImageResource(remarkImageRes);
        remarkImageView.setVisibility(View.VISIBLE);
    }
}
