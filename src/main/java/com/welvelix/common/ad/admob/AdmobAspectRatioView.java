/*
 * A media view that keeps a configured width-to-height ratio by passing measure specs adjusted by
 * AspectRatioUtils to the normal measure.
 */
package com.welvelix.common.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.formats.MediaView;
import com.welvelix.common.ui.view.AspectRatioUtils;

public final class AdmobAspectRatioView extends MediaView {

    /**
     * Ratio terms set by the caller; AdmobNativeAdProvider sets 16 and 9 when center crop is on,
     * and otherwise they stay 0.
     */
    public int aspectWidth;
    public int aspectHeight;

    public AdmobAspectRatioView(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adjust the measure specs to keep the configured aspect ratio
        int[] result = AspectRatioUtils.measure(widthMeasureSpec, heightMeasureSpec, aspectWidth, aspectHeight);
        super.onMeasure(result[0], result[1]);
    }
}
