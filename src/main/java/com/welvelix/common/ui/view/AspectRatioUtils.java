/*
 * Computes width and height measure specs for a view that must keep a given width-to-height ratio,
 * fitting the largest such box inside the suggested sizes. The modes of the incoming specs are
 * ignored, and any computed result is returned as EXACTLY specs in a two-element array of width
 * then height.
 */
package com.welvelix.common.ui.view;

import android.view.View;

public final class AspectRatioUtils {
    public static int[] measure(int suggestedWidthMeasureSpec, int suggestedHeightMeasureSpec, int aspectRatioWidth, int aspectRatioHeight) {
        // A zero or negative ratio part returns the specs unchanged, which also keeps the
        // divisions below from dividing by zero.
        if (aspectRatioWidth <= 0 || aspectRatioHeight <= 0) {
            return new int[]{suggestedWidthMeasureSpec, suggestedHeightMeasureSpec};
        }

        int widthSize = View.MeasureSpec.getSize(suggestedWidthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(suggestedHeightMeasureSpec);

        if (widthSize <= 0 && heightSize <= 0) {
            // no actual size
            return new int[]{suggestedWidthMeasureSpec, suggestedHeightMeasureSpec};
        }

        // Width is tried first. For example, width 300 at 16:9 gives 300*9/16 = 168, since integer
        // division drops the .75.
        int heightCandidate = widthSize * aspectRatioHeight / aspectRatioWidth;
        // With a height limit of 100 in the example, 168 > 100, so height is fixed at 100 and
        // width becomes 16*100/9 = 177. A zero width with a positive height also lands here.
        if (widthSize <= 0 || (heightSize > 0 && heightCandidate > heightSize)) {
            // fit the height and derive the width from it
            widthSize = aspectRatioWidth * heightSize / aspectRatioHeight;
            heightCandidate = heightSize;
        }

        return new int[]{View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightCandidate, View.MeasureSpec.EXACTLY)};
    }
}
