/*
 * Shows a non-clickable row with a key label and a value label. The setters only store the text
 * and styling, and nothing reaches the views until onBind runs. ThinkListAdapter.getItem calls
 * onBind when ThinkList.setAdapter adds the row, so set everything before the adapter is attached.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;

public final class KeyValueItem extends ThinkListBaseItem {

    /**
     * The color fields and valueTextSize use 0 to mean "unset", so while they stay 0, onBind
     * leaves the layout's own style in place.
     */
    @ColorInt
    private int keyTextColor = 0;
    @ColorInt
    private int valueTextColor = 0;
    private float valueTextSize = 0;
    private boolean valueTextBold = false;
    private String key;
    private String value;

    public KeyValueItem(Context context, String key, String value) {
        // Id 0 is passed because the row never attaches a click listener, so the id is never
        // reported to one.
        super(context, 0);

        this.key = key;
        this.value = value;
    }

    @Override
    protected int getLayout() {
        return R.layout.th_thinklist_item_view_text_key_value;
    }

    @Override
    protected void onBind() {
        super.onBind();

        TextView textKey = findViewById(R.id.th_tv_list_item_text_key);
        textKey.setText(key);
        if (keyTextColor != 0) {
            textKey.setTextColor(keyTextColor);
        }

        TextView textValue = findViewById(R.id.th_tv_list_item_text_value);
        textValue.setText(value);

        if (valueTextColor != 0) {
            textValue.setTextColor(valueTextColor);
        }

        if (valueTextSize != 0f) {
            // The size is read as dp, so 14 means 14dp and is not affected by the user's font
            // scale.
            textValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
        }

        if (valueTextBold) {
            // This keeps the current typeface family and only adds bold. Setting the flag back to
            // false does not undo bold applied by an earlier bind.
            textValue.setTypeface(textValue.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Returning false keeps ThinkListBaseItem.onBind from attaching the click listener and the
     * ripple background.
     */
    @Override
    protected boolean isClickEnabled() {
        return false;
    }

    public final void setKeyTextColor(@ColorInt int color) {
        keyTextColor = color;
    }

    public final void setValueTextColor(@ColorInt int color) {
        valueTextColor = color;
    }

    public final void setValueTextBold(boolean valueTextBold) {
        this.valueTextBold = valueTextBold;
    }

    public final void setValueTextSizeInDip(float sizeInDip) {
        valueTextSize = sizeInDip;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
