/*
 * A MoPub media layout that reads a width and height ratio from its XML attributes and hands it to
 * AspectRatioUtils on every measure pass, so the specs the base layout measures with come from
 * that ratio and the incoming specs.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mopub.nativeads.MediaLayout;
import com.welvelix.common.ad.R;
import com.welvelix.common.ui.view.AspectRatioUtils;

public class AspectRatioMopubMediaView extends MediaLayout {

    private int ratioWidth;
    private int ratioHeight;

    public AspectRatioMopubMediaView(Context context) {
        super(context);
        parseAttributes(context, null);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * Reads armmv_ratioWidth and armmv_ratioHeight. With no attribute set (the one-argument
     * constructor) or a null array, both ratio fields keep their default of 0. The TypedArray is
     * recycled once it has been read.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioMopubMediaView);
        if (array == null) {
            return;
        }
        ratioWidth = array.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioWidth, 0);
        ratioHeight = array.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioHeight, 0);
        array.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both incoming specs and the ratio (0 and 0 when unset) go to AspectRatioUtils, and the
        // two entries of its result replace the specs passed to MediaLayout.
        int[] measuredSpec = AspectRatioUtils.measure(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        super.onMeasure(measuredSpec[0], measuredSpec[1]);
    }
}
