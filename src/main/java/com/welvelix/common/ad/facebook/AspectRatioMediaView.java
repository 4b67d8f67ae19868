/*
 * A Facebook MediaView that can hold a fixed width-to-height ratio. Once setDefaultAspectRatio
 * stores 16:9, each measure pass runs the incoming specs through AspectRatioUtils before the
 * superclass measures.
 */
package com.welvelix.common.ad.facebook;

import android.content.Context;

import com.facebook.ads.MediaView;
import com.welvelix.common.ui.view.AspectRatioUtils;

public final class AspectRatioMediaView extends MediaView {

    private int aspectWidth;
    private int aspectHeight;

    public AspectRatioMediaView(Context context) {
        super(context);
    }

    public final void setDefaultAspectRatio() {
        aspectWidth = 16;
        aspectHeight = 9;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both parts must be positive. Until setDefaultAspectRatio runs they are zero, so the view
        // measures exactly like a plain MediaView.
        if (aspectWidth > 0 && aspectHeight > 0) {
            int[] measureSpecs = AspectRatioUtils.measure(widthMeasureSpec, heightMeasureSpec, aspectWidth, aspectHeight);
            super.onMeasure(measureSpecs[0], measureSpecs[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
