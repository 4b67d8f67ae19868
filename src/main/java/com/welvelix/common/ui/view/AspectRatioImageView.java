/*
 * AppCompatImageView with the same ratio-driven measuring. ariv_ratioWidth and ariv_ratioHeight
 * are read from XML at construction, and onMeasure passes them with the incoming specs to
 * AspectRatioUtils.measure before the normal image measuring.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welvelix.common.ui.R;

public class AspectRatioImageView extends AppCompatImageView {
    /**
     * Public, so code can change the ratio after construction and the next measure pass picks it
     * up; both terms default to 0.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AspectRatioImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        if (arr != null) {
            ratioWidth = arr.getInteger(R.styleable.AspectRatioImageView_ariv_ratioWidth, 0);
            ratioHeight = arr.getInteger(R.styleable.AspectRatioImageView_ariv_ratioHeight, 0);
            arr.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpec = AspectRatioUtils.measure(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        // Element 0 of the returned array is used as the width spec and element 1 as the height
        // spec.
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }
}
