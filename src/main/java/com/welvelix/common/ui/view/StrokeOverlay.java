package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welvelix.common.util.DimensionUtils;

/**
 * Holds the paint, path and step for drawing a stroke over the host view, plus a deferred
 * invalidate task.
 */
public final class StrokeOverlay {
    View targetView;
    int offset = 0;
    boolean waiting = false;
    boolean firstDraw = true;
    boolean flashEnabled = true;
    Paint paint;
    Path path;
    Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before posting so a new invalidate can be scheduled while this one is in
            // flight.
            waiting = false;
            if (targetView != null) {
                // postInvalidate can be called from any thread, unlike invalidate.
                targetView.postInvalidate();
            }
        }
    };
    int step;

    public final void init(Context context, View host) {
        this.targetView = host;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        // Stroke width is in pixels here, while the step below is converted from dp.
        this.paint.setStrokeWidth(100.0F);
        this.path = new Path();
        this.step = DimensionUtils.dpToPx(context, 8.0F);
    }
}
