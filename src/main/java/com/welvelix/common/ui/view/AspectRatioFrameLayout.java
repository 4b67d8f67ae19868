/*
 * FrameLayout that can reshape its measure specs from a width:height ratio read from XML
 * attributes before normal measuring. The constructors read arfl_ratioWidth and arfl_ratioHeight
 * once, and each onMeasure hands both specs and the ratio to AspectRatioUtils.measure.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvelix.common.ui.R;

public class AspectRatioFrameLayout extends FrameLayout {
    /**
     * Both terms stay 0 when the view is built from code or when the attribute is absent; only
     * readAttributes writes them.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        if (arr != null) {
            ratioWidth = arr.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioWidth, 0);
            ratioHeight = arr.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioHeight, 0);
            // Recycling returns the TypedArray to the framework pool after both values have been
            // copied into fields.
            arr.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] measureSpec = AspectRatioUtils.measure(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        super.onMeasure(measureSpec[0], measureSpec[1]);
    }
}
